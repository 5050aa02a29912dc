/*
 * Maps one row of the role-template link table, keyed by a role ID and a template ID, to a DAO
 * entity; the role holds the linked template's permissions while the link exists.
 * snapshot and the companion's serialize emit the same two keys, so either output can go back
 * through deserialize. Field reads and deserialize need an open Exposed transaction.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionTemplateEntity
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import dev.sollenix.gradeway.entity.role.RolePermissionTemplateEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass

class DatabaseRolePermissionTemplateEntity(id: EntityID<CompositeID>) : CompositeEntity(id), RolePermissionTemplateEntity {
    /**
     * Built once on first access, so later changes to the ids do not update it.
     */
    override val target: Target by lazy { Target.rolePermissionTemplate(roleId.value, permissionTemplateId.value) }

    override var roleId: EntityID<UUID> by RolePermissionTemplatesTable.roleId
    override var permissionTemplateId: EntityID<UUID> by RolePermissionTemplatesTable.permissionTemplateId

    override val role: DatabaseRoleEntity by DatabaseRoleEntity referencedOn RolePermissionTemplatesTable.roleId
    override val permissionTemplate: DatabasePermissionTemplateEntity by DatabasePermissionTemplateEntity referencedOn RolePermissionTemplatesTable.permissionTemplateId

    override fun snapshot(): JsonObject = serialize(this)

    companion object : CompositeEntityClass<DatabaseRolePermissionTemplateEntity>(RolePermissionTemplatesTable), JsonSerializable<DatabaseRolePermissionTemplateEntity> {
        override fun serialize(data: DatabaseRolePermissionTemplateEntity): JsonObject = buildJsonObject {
            put("roleId", data.roleId.value.toString())
            put("permissionTemplateId", data.permissionTemplateId.value.toString())
        }

        /**
         * `new` inserts a row. A missing key throws NoSuchElementException and a malformed UUID
         * throws IllegalArgumentException.
         */
        override fun deserialize(json: JsonObject): DatabaseRolePermissionTemplateEntity = new {
            roleId = EntityID(UUID.fromString(json.getValue("roleId").jsonPrimitive.content), RolesTable)
            permissionTemplateId = EntityID(UUID.fromString(json.getValue("permissionTemplateId").jsonPrimitive.content), PermissionTemplatesTable)
        }
    }
}
