/*
 * Maps one row of the role-group link table, keyed by a role ID and a group ID, to a DAO entity
 * that puts the role in the group.
 * snapshot and the companion's serialize emit the same two keys, so either output can go back
 * through deserialize. Field reads and deserialize need an open Exposed transaction.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.group.DatabaseGroupEntity
import dev.sollenix.gradeway.database.models.group.GroupsTable
import dev.sollenix.gradeway.entity.role.RoleGroupEntity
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

class DatabaseRoleGroupEntity(id: EntityID<CompositeID>) : CompositeEntity(id), RoleGroupEntity {
    /**
     * Built once on first access, so later changes to the ids do not update it.
     */
    override val target: Target by lazy { Target.roleGroup(roleId.value, groupId.value) }

    override var roleId: EntityID<UUID> by RoleGroupsTable.roleId
    override var groupId: EntityID<UUID> by RoleGroupsTable.groupId

    override val role: DatabaseRoleEntity by DatabaseRoleEntity referencedOn RoleGroupsTable.roleId
    override val group: DatabaseGroupEntity by DatabaseGroupEntity referencedOn RoleGroupsTable.groupId

    override fun snapshot(): JsonObject = serialize(this)

    companion object : CompositeEntityClass<DatabaseRoleGroupEntity>(RoleGroupsTable), JsonSerializable<DatabaseRoleGroupEntity> {
        override fun serialize(data: DatabaseRoleGroupEntity): JsonObject = buildJsonObject {
            put("roleId", data.roleId.value.toString())
            put("groupId", data.groupId.value.toString())
        }

        /**
         * `new` inserts a row. A missing key throws NoSuchElementException and a malformed UUID
         * throws IllegalArgumentException.
         */
        override fun deserialize(json: JsonObject): DatabaseRoleGroupEntity = new {
            roleId = EntityID(UUID.fromString(json.getValue("roleId").jsonPrimitive.content), RolesTable)
            groupId = EntityID(UUID.fromString(json.getValue("groupId").jsonPrimitive.content), GroupsTable)
        }
    }
}
