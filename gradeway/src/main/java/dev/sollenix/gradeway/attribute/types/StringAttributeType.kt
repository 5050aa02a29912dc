/*
 * Attribute type "string": plain text, stored as is.
 */
package dev.sollenix.gradeway.attribute.types

import dev.sollenix.gradeway.attribute.AttributeType

object StringAttributeType : AttributeType<String>("string", String::class, { it })
