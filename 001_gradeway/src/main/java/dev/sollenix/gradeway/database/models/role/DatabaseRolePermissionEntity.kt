package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.database.models.permission.DatabasePermissionEntity
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import dev.sollenix.gradeway.entity.role.RolePermissionEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.util.UUID
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.JsonObject
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass

/**
 * Grants or withholds one permission for one role; the composite id comes from roleId and
 * permissionId in RolePermissionsTable.
 */
class DatabaseRolePermissionEntity(id: EntityID<CompositeID>) : CompositeEntity(id), RolePermissionEntity {
    companion object : CompositeEntityClass<DatabaseRolePermissionEntity>(RolePermissionsTable), JsonSerializable<DatabaseRolePermissionEntity> {
        override fun serialize(data: DatabaseRolePermissionEntity): JsonObject = buildJsonObject {
            put("roleId", data.roleId.value.toString())
            put("permissionId", data.permissionId.value.toString())
            // Kept as a JSON boolean, not a string, because deserialize reads it back with
            // jsonPrimitive.boolean.
            put("isEnabled", data.isEnabled)
        }

        /**
         * Each call inserts a new row inside new. A missing key makes getValue throw, a bad UUID
         * makes fromString throw, and a non-boolean isEnabled such as "yes" makes boolean throw.
         */
        override fun deserialize(json: JsonObject): DatabaseRolePermissionEntity = new {
            roleId = EntityID(UUID.fromString(json.getValue("roleId").jsonPrimitive.content), RolesTable)
            // Unlike roleId, this id is scoped to PermissionsTable, matching the permission
            // reference below.
            permissionId = EntityID(UUID.fromString(json.getValue("permissionId").jsonPrimitive.content), PermissionsTable)
            isEnabled = json.getValue("isEnabled").jsonPrimitive.boolean
        }
    }

    override var roleId by RolePermissionsTable.roleId
    override var permissionId by RolePermissionsTable.permissionId
    override var isEnabled by RolePermissionsTable.isEnabled
    override val role by DatabaseRoleEntity referencedOn RolePermissionsTable.roleId
    override val permission by DatabasePermissionEntity referencedOn RolePermissionsTable.permissionId
}
