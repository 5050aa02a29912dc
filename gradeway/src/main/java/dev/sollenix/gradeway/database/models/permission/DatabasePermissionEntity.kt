/*
 * Maps a permission node row of PermissionsTable to the PermissionEntity interface; matching a
 * queried permission is the interface's validatePermission. snapshot and the companion's serialize
 * emit the same five fields, and deserialize reads them back to create a new row with the given id.
 */
package dev.sollenix.gradeway.database.models.permission

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass

class DatabasePermissionEntity(id: EntityID<UUID>) : UUIDEntity(id), PermissionEntity {
    override val target: Target by lazy { Target.permission(id.value) }

    override var value: String by PermissionsTable.value
    override var type: PermissionEntity.Type by PermissionsTable.type
    override var createdAt: Instant by PermissionsTable.createdAt
    override var updatedAt: Instant by PermissionsTable.updatedAt

    override fun snapshot(): JsonObject = serialize(this)

    companion object : UUIDEntityClass<DatabasePermissionEntity>(PermissionsTable), JsonSerializable<DatabasePermissionEntity> {
        override fun serialize(data: DatabasePermissionEntity): JsonObject = buildJsonObject {
            put("id", data.id.value.toString())
            put("value", data.value)
            put("type", data.type.name)
            put("createdAt", data.createdAt.toEpochMilli())
            put("updatedAt", data.updatedAt.toEpochMilli())
        }

        /**
         * A missing key throws NoSuchElementException and an unknown type name throws
         * IllegalArgumentException.
         */
        override fun deserialize(json: JsonObject): DatabasePermissionEntity =
            new(UUID.fromString(json.getValue("id").jsonPrimitive.content)) {
                value = json.getValue("value").jsonPrimitive.content
                type = PermissionEntity.Type.valueOf(json.getValue("type").jsonPrimitive.content)
                createdAt = Instant.ofEpochMilli(json.getValue("createdAt").jsonPrimitive.long)
                updatedAt = Instant.ofEpochMilli(json.getValue("updatedAt").jsonPrimitive.long)
            }
    }
}
