/*
 * A kind of attribute value: its type name, the Kotlin class of its values, and how a value is
 * written to and read from the stored string.
 */
package dev.sollenix.gradeway.attribute

import dev.sollenix.gradeway.utilities.Typed
import kotlin.reflect.KClass

abstract class AttributeType<T>(
    override val type: String,
    val klass: KClass<*>,
    private val parse: (String) -> T,
) : Typed {
    /**
     * Values are stored in their toString form, which parse reads back; for instants and durations
     * that is ISO-8601.
     */
    fun encode(value: T): String = value.toString()

    /**
     * Throws when raw is not a valid value of this type.
     */
    fun decode(raw: String): T = parse(raw)
}
