/*
 * Attribute type "float": a 32-bit floating point number.
 */
package dev.sollenix.gradeway.attribute.types

import dev.sollenix.gradeway.attribute.AttributeType

object FloatAttributeType : AttributeType<Float>("float", Float::class, String::toFloat)
