/*
 * Keeps one shared registry of the built-in attribute value types, registered when the object is
 * first initialized, and finds the type that handles a given Kotlin class. The lookup walks the
 * registry's items and returns the first whose klass equals the argument.
 */
package dev.sollenix.gradeway.registries

import dev.sollenix.gradeway.attribute.AttributeType
import dev.sollenix.gradeway.attribute.types.BooleanAttributeType
import dev.sollenix.gradeway.attribute.types.DoubleAttributeType
import dev.sollenix.gradeway.attribute.types.DurationAttributeType
import dev.sollenix.gradeway.attribute.types.FloatAttributeType
import dev.sollenix.gradeway.attribute.types.InstantAttributeType
import dev.sollenix.gradeway.attribute.types.IntegerAttributeType
import dev.sollenix.gradeway.attribute.types.LongAttributeType
import dev.sollenix.gradeway.attribute.types.StringAttributeType
import dev.sollenix.gradeway.attribute.types.UUIDAttributeType
import dev.sollenix.gradeway.registry.TypedRegistry
import kotlin.reflect.KClass

object AttributeTypeRegistry : TypedRegistry<AttributeType<*>>() {
	init {
		register(StringAttributeType)
		register(BooleanAttributeType)
		register(IntegerAttributeType)
		register(LongAttributeType)
		register(DoubleAttributeType)
		register(FloatAttributeType)
		register(UUIDAttributeType)

		register(InstantAttributeType)
		register(DurationAttributeType)
	}

	/**
	 * Matching uses exact equality, so a subclass of a handled class gets null.
	 */
	fun findByKlass(klass: KClass<*>): AttributeType<*>? {
		for (type in items) {
			if (type.klass == klass) return type
		}

		return null
	}
}
