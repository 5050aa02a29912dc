/*
 * Attribute type "long": a 64-bit whole number.
 */
package dev.sollenix.gradeway.attribute.types

import dev.sollenix.gradeway.attribute.AttributeType

object LongAttributeType : AttributeType<Long>("long", Long::class, String::toLong)
