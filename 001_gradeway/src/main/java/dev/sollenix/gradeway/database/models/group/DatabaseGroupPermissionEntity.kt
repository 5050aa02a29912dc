package dev.sollenix.gradeway.database.models.group

import dev.sollenix.gradeway.database.models.permission.DatabasePermissionEntity
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import dev.sollenix.gradeway.entity.group.GroupPermissionEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass
import java.util.UUID

/**
 * A row links one group to one permission; its identity is the (groupId, permissionId) pair, so
 * the same pair cannot exist twice.
 */
class DatabaseGroupPermissionEntity(id: EntityID<CompositeID>) : CompositeEntity(id), GroupPermissionEntity {
    override var groupId: EntityID<UUID> by GroupPermissionsTable.groupId
    override var permissionId: EntityID<UUID> by GroupPermissionsTable.permissionId
    override var isEnabled by GroupPermissionsTable.isEnabled

    override val group: DatabaseGroupEntity by DatabaseGroupEntity referencedOn GroupPermissionsTable.groupId
    override val permission: DatabasePermissionEntity by DatabasePermissionEntity referencedOn GroupPermissionsTable.permissionId

    companion object : CompositeEntityClass<DatabaseGroupPermissionEntity>(GroupPermissionsTable),
        JsonSerializable<DatabaseGroupPermissionEntity> {
        override fun serialize(data: DatabaseGroupPermissionEntity): JsonObject = buildJsonObject {
            // UUIDs are written as strings so deserialize can read them back with UUID.fromString.
            put("groupId", data.groupId.value.toString())
            put("permissionId", data.permissionId.value.toString())
            put("isEnabled", data.isEnabled)
        }

        /**
         * Creates a new row from the JSON rather than looking up an existing one, so deserializing
         * a pair that is already stored collides on the composite key.
         */
        override fun deserialize(json: JsonObject): DatabaseGroupPermissionEntity = new {
            // Missing keys throw from getValue and malformed UUIDs throw from UUID.fromString, so
            // bad input fails before any field is set.
            groupId = EntityID(UUID.fromString(json.getValue("groupId").jsonPrimitive.content), GroupsTable)
            permissionId =
                EntityID(UUID.fromString(json.getValue("permissionId").jsonPrimitive.content), PermissionsTable)
            // Parsing with boolean throws unless the value is true or false, so a string like
            // "yes" is rejected.
            isEnabled = json.getValue("isEnabled").jsonPrimitive.boolean
        }
    }
}
