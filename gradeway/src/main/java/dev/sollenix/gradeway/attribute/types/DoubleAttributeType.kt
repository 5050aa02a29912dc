/*
 * Attribute type "double": a 64-bit floating point number.
 */
package dev.sollenix.gradeway.attribute.types

import dev.sollenix.gradeway.attribute.AttributeType

object DoubleAttributeType : AttributeType<Double>("double", Double::class, String::toDouble)
