/*
 * Declares the common shape of a stored attribute: a UUID id, a key, a string type and value, and
 * timestamps.
 */
package dev.sollenix.gradeway.entity

import dev.sollenix.gradeway.attribute.Attribute
import java.time.Instant
import java.util.UUID
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface SharedAttributeEntity {

    val id: EntityID<UUID>

    val key: Key

    val type: String
    /**
     * This is the only writable property in this interface.
     */
    var value: String

    val createdAt: Instant
    val updatedAt: Instant

    val attribute: Attribute<*>

}
