/*
 * Builds a Gson instance with custom serializers for Long, Int, Double and Float, each registered
 * for both the primitive and the boxed class so that fields of either kind go through them.
 * Whole-valued Double and Float values are written without a fractional part, dates use a fixed
 * pattern, and output is pretty-printed. Each call to createGson returns a new instance, and the
 * serializers keep no state.
 */
package com.obvetro.grownup.utils

import com.google.gson.FormattingStyle
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

object GsonConfig {
    fun createGson(): Gson {
        return GsonBuilder()
            // 全局注册基本类型及其包装类的序列化器
            .registerTypeAdapter(Long::class.javaPrimitiveType, LongSerializer())
            .registerTypeAdapter(Long::class.javaObjectType, LongSerializer())
            .registerTypeAdapter(Int::class.javaPrimitiveType, IntSerializer())
            .registerTypeAdapter(Int::class.javaObjectType, IntSerializer())
            .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleSerializer())
            .registerTypeAdapter(Double::class.javaObjectType, DoubleSerializer())
            .registerTypeAdapter(Float::class.javaPrimitiveType, FloatSerializer())
            .registerTypeAdapter(Float::class.javaObjectType, FloatSerializer())
            // 设置日期格式
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            // 设置输出格式
            .setFormattingStyle(FormattingStyle.PRETTY)
            .create()
    }
    
    /**
     * 自定义Long序列化器，null序列化为JsonNull
     */
    class LongSerializer : JsonSerializer<Long> {
        /**
         * Long values are written unchanged as a JSON number, and null gives JSON null.
         */
        override fun serialize(src: Long?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            return if (src == null) {
                JsonNull.INSTANCE
            } else {
                JsonPrimitive(src)
            }
        }
    }
    
    /**
     * 自定义Int序列化器，null序列化为JsonNull
     */
    class IntSerializer : JsonSerializer<Int> {
        override fun serialize(src: Int?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            return if (src == null) {
                JsonNull.INSTANCE
            } else {
                JsonPrimitive(src)
            }
        }
    }
    
    /**
     * 自定义Double序列化器，null序列化为JsonNull
     */
    class DoubleSerializer : JsonSerializer<Double> {
        override fun serialize(src: Double?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            return if (src == null) {
                JsonNull.INSTANCE
            } else {
                // 如果值为整数（如3.0、5.0），序列化为整数（3、5）
                if (src % 1.0 == 0.0) {
                    // A remainder of 0.0 means the value has no fraction, so 3.0 is written as 3
                    // while 2.5 stays 2.5.
                    JsonPrimitive(src.toLong())
                } else {
                    JsonPrimitive(src)
                }
            }
        }
    }
    
    /**
     * 自定义Float序列化器，null序列化为JsonNull
     */
    class FloatSerializer : JsonSerializer<Float> {
        override fun serialize(src: Float?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            return if (src == null) {
                JsonNull.INSTANCE
            } else {
                // 如果值为整数（如3.0f、5.0f），序列化为整数（3、5）
                if (src % 1.0f == 0.0f) {
                    // The same check applies to Float: 5.0f is widened to Long and written as 5,
                    // while 1.25f stays 1.25.
                    JsonPrimitive(src.toLong())
                } else {
                    JsonPrimitive(src)
                }
            }
        }
    }
}
