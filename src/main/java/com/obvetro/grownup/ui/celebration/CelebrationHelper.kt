@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.obvetro.grownup.ui.celebration

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.parametrizedSerializerOrNull
import kotlinx.serialization.serializersForParameters

/**
 * 按 kind 分派的二元函数：
 * 0 比较两个庆祝数据的优先级；1 查找参数化类型的序列化器；其他 查找其可空序列化器
 */
class CelebrationHelper(val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val oldItem = first as CelebrationData
                val newItem = second as CelebrationData
                // The result is negative, zero or positive as the old item's priority is lower,
                // equal or higher. For example, priorities 1 and 3 give a negative value.
                return oldItem.animationType.priority.compareTo(newItem.animationType.priority)
            }
            1 -> {
                val clazz = first as KClass<Any>
                val types = second as List<KType>
                // Passing true makes the lookup of type argument serializers strict. The !! turns
                // a null result into an exception.
                val serializers = EmptySerializersModule.serializersForParameters(types, true)!!
                return clazz.parametrizedSerializerOrNull(serializers, kotlinx.serialization.a_2(0, types))
            }
            else -> {
                val clazz = first as KClass<Any>
                val types = second as List<KType>
                val serializers = EmptySerializersModule.serializersForParameters(types, true)!!
                // The result is null when no serializer matches; otherwise it is the nullable form
                // of that serializer.
                val serializer = clazz.parametrizedSerializerOrNull(serializers, kotlinx.serialization.a_2(1, types)) as KSerializer<Any>?
                return serializer?.nullable
            }
        }
    }

}
