/*
 * Packs several unrelated one-argument actions into a single Function1, with index choosing the
 * action: a streak-day count from an ActivityRecordRepository, descriptor-building steps for
 * polymorphic, object and triple serializers, and an element formatter. Visibility checks are
 * suppressed so the cases can read internal serializer members such as _annotations and the
 * triple's component serializers. Each case casts target and p1 to the types it expects, so a
 * mismatched pair throws ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(InternalSerializationApi::class)

package com.obvetro.grownup.data.repository

import kotlin.jvm.functions.Function1
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.TripleSerializer

/**
 * Function object that runs one of several actions, chosen by [index], on the bound [target].
 */
class SerialDescriptorBuilder(
    @JvmField val index: Int,
    @JvmField val target: Any?
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
    when (index) {
      0 -> {
        // A null list is treated as empty before counting, and the result is returned boxed as
        // Any?.
        return (target as ActivityRecordRepository).calculateStreakDays((p1 as List<String>?).orEmpty())
      }
      1 -> {
        val serializer = target as PolymorphicSerializer<*>
        val builder = p1 as ClassSerialDescriptorBuilder
        // The descriptor gets two elements in this order: "type" as a string, then "value" as a
        // contextual descriptor named after the base class, e.g.
        // "kotlinx.serialization.Polymorphic<Shape>".
        builder.element("type", String.serializer().descriptor)
        builder.element(
            "value",
            buildSerialDescriptor(
                "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                SerialKind.CONTEXTUAL
            )
        )
        builder.annotations = serializer._annotations
        return Unit
      }
      2 -> {
        val descriptor = target as SerialDescriptor
        val elementIndex = p1 as Int
        // Formats the element at position p1 as "name: serialName", e.g. "id: kotlin.Int"; index 4
        // produces the same format.
        return descriptor.getElementName(elementIndex) + ": " +
            descriptor.getElementDescriptor(elementIndex).serialName
      }
      3 -> {
        val serializer = target as ObjectSerializer<*>
        val builder = p1 as ClassSerialDescriptorBuilder
        builder.annotations = serializer._annotations
        return Unit
      }
      4 -> {
        val descriptor = target as SerialDescriptor
        val elementIndex = p1 as Int
        return descriptor.getElementName(elementIndex) + ": " +
            descriptor.getElementDescriptor(elementIndex).serialName
      }
      else -> {
        // Any index outside 0 to 4, including negatives, lands here.
        val serializer = target as TripleSerializer<*, *, *>
        val builder = p1 as ClassSerialDescriptorBuilder
        // Element order first, second, third follows the triple's a, b, c serializers.
        builder.element("first", serializer.aSerializer.descriptor)
        builder.element("second", serializer.bSerializer.descriptor)
        builder.element("third", serializer.cSerializer.descriptor)
        return Unit
      }
    }
  }
}
