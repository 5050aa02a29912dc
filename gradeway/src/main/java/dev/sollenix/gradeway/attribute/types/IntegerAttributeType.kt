/*
 * Attribute type "integer": a 32-bit whole number.
 */
package dev.sollenix.gradeway.attribute.types

import dev.sollenix.gradeway.attribute.AttributeType

object IntegerAttributeType : AttributeType<Int>("integer", Int::class, String::toInt)
