/*
 * Maps a row of RoleAttributesTable to the RoleAttributeEntity interface. The value is kept as
 * its encoded string together with the attribute type name, and `attribute` decodes it through the
 * AttributeTypeRegistry. snapshot and the companion's serialize emit the same seven keys, and
 * deserialize creates a new row with the given id from them.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.player.attributeOf
import dev.sollenix.gradeway.entity.role.RoleAttributeEntity
import dev.sollenix.gradeway.registries.AttributeTypeRegistry
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass

class DatabaseRoleAttributeEntity(id: EntityID<UUID>) : UUIDEntity(id), RoleAttributeEntity {
    override val target: Target by lazy { Target.roleAttribute(id.value) }

    override var roleId: EntityID<UUID> by RoleAttributesTable.roleId
    override var key: Key by RoleAttributesTable.key
    override var type: String by RoleAttributesTable.type
    override var value: String by RoleAttributesTable.value
    override var createdAt: Instant by RoleAttributesTable.createdAt
    override var updatedAt: Instant by RoleAttributesTable.updatedAt

    override val role: DatabaseRoleEntity by DatabaseRoleEntity referencedOn RoleAttributesTable.roleId

    /**
     * Decoded on every read; throws IllegalStateException when the stored type is not registered.
     */
    override val attribute: Attribute<*>
        get() = (AttributeTypeRegistry.find(type) ?: error("Attribute type $type is not registered")).attributeOf(key, value)

    override fun snapshot(): JsonObject = serialize(this)

    companion object : UUIDEntityClass<DatabaseRoleAttributeEntity>(RoleAttributesTable),
        JsonSerializable<DatabaseRoleAttributeEntity> {
        override fun serialize(data: DatabaseRoleAttributeEntity): JsonObject = buildJsonObject {
            put("id", data.id.value.toString())
            put("roleId", data.roleId.value.toString())
            put("key", data.key.asString())
            put("type", data.type)
            put("value", data.value)
            put("createdAt", data.createdAt.toEpochMilli())
            put("updatedAt", data.updatedAt.toEpochMilli())
        }

        /**
         * A missing key throws NoSuchElementException; a malformed UUID or attribute key throws.
         */
        override fun deserialize(json: JsonObject): DatabaseRoleAttributeEntity =
            new(UUID.fromString(json.getValue("id").jsonPrimitive.content)) {
                roleId = EntityID(UUID.fromString(json.getValue("roleId").jsonPrimitive.content), RolesTable)
                key = Key.key(json.getValue("key").jsonPrimitive.content)
                type = json.getValue("type").jsonPrimitive.content
                value = json.getValue("value").jsonPrimitive.content
                createdAt = Instant.ofEpochMilli(json.getValue("createdAt").jsonPrimitive.long)
                updatedAt = Instant.ofEpochMilli(json.getValue("updatedAt").jsonPrimitive.long)
            }
    }
}

