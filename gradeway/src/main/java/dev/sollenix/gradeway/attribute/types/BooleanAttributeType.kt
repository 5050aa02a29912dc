/*
 * Attribute type "boolean": true or false, nothing else.
 */
package dev.sollenix.gradeway.attribute.types

import dev.sollenix.gradeway.attribute.AttributeType

object BooleanAttributeType : AttributeType<Boolean>("boolean", Boolean::class, String::toBooleanStrict)
