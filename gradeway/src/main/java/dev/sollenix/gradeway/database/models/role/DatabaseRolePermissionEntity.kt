/*
 * Maps one row of the role-permission table to an entity that links a role to a permission, with a
 * flag that turns the link on or off. The row is keyed by the role id and permission id together,
 * and the related role and permission are loaded through those columns. target and snapshot
 * describe the link. The companion writes it to JSON and reads it back, creating a new row when
 * reading.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionEntity
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import dev.sollenix.gradeway.entity.role.RolePermissionEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass
import java.util.UUID

class DatabaseRolePermissionEntity(
    id: EntityID<CompositeID>,
) : CompositeEntity(id), RolePermissionEntity {
    /**
     * Built once on first access, so later changes to roleId or permissionId do not change the
     * Target already returned.
     */
    override val target: Target by lazy {
        Target.rolePermission(
            roleId.value,
            permissionId.value
        )
    }

    override var roleId: EntityID<UUID> by RolePermissionsTable.roleId
    override var permissionId: EntityID<UUID> by RolePermissionsTable.permissionId
    /**
     * Written as a JSON boolean, not a string, by both snapshot and serialize; deserialize expects
     * that form.
     */
    override var isEnabled: Boolean by RolePermissionsTable.isEnabled

    override val role: DatabaseRoleEntity by DatabaseRoleEntity referencedOn RolePermissionsTable.roleId
    override val permission: DatabasePermissionEntity by DatabasePermissionEntity referencedOn RolePermissionsTable.permissionId

    /**
     * Emits the same keys and values as serialize, in the same order, so this output can also be
     * fed to deserialize.
     */
    override fun snapshot(): JsonObject = buildJsonObject {
        put("roleId", roleId.value.toString())
        put("permissionId", permissionId.value.toString())
        put("isEnabled", isEnabled)
    }

    companion object : CompositeEntityClass<DatabaseRolePermissionEntity>(RolePermissionsTable),
        JsonSerializable<DatabaseRolePermissionEntity> {
        override fun serialize(data: DatabaseRolePermissionEntity): JsonObject = buildJsonObject {
            put("roleId", data.roleId.value.toString())
            put("permissionId", data.permissionId.value.toString())
            put("isEnabled", data.isEnabled)
        }

        /**
         * The new call inserts a row in the current transaction. Each id is bound to its own
         * table, roleId to RolesTable and permissionId to PermissionsTable. Any missing key,
         * malformed UUID, or isEnabled value other than true or false throws.
         */
        override fun deserialize(json: JsonObject): DatabaseRolePermissionEntity = new {
            roleId = EntityID(UUID.fromString(json.getValue("roleId").jsonPrimitive.content), RolesTable)
            permissionId =
                EntityID(UUID.fromString(json.getValue("permissionId").jsonPrimitive.content), PermissionsTable)
            isEnabled = json.getValue("isEnabled").jsonPrimitive.boolean
        }
    }
}
