/*
 * Attribute type "uuid": a UUID in its usual hyphenated form.
 */
package dev.sollenix.gradeway.attribute.types

import dev.sollenix.gradeway.attribute.AttributeType
import java.util.UUID

object UUIDAttributeType : AttributeType<UUID>("uuid", UUID::class, UUID::fromString)
