package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.entity.role.RoleParentEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.JsonObject
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass

/**
 * Links one parent role to one child role; the row's composite id is built from the parentId and
 * childId columns of RoleParentsTable.
 */
class DatabaseRoleParentEntity(id: EntityID<CompositeID>) : CompositeEntity(id), RoleParentEntity {
    companion object : CompositeEntityClass<DatabaseRoleParentEntity>(RoleParentsTable), JsonSerializable<DatabaseRoleParentEntity> {
        /**
         * UUIDs are written as strings, so deserialize can read them back with UUID.fromString.
         */
        override fun serialize(data: DatabaseRoleParentEntity): JsonObject = buildJsonObject {
            put("parentId", data.parentId.value.toString())
            put("childId", data.childId.value.toString())
        }

        /**
         * Runs inside new, so every call inserts a fresh row; a missing key throws from getValue
         * and a malformed id throws from UUID.fromString.
         */
        override fun deserialize(json: JsonObject): DatabaseRoleParentEntity = new {
            parentId = EntityID(UUID.fromString(json.getValue("parentId").jsonPrimitive.content), RolesTable)
            childId = EntityID(UUID.fromString(json.getValue("childId").jsonPrimitive.content), RolesTable)
        }
    }

    override var parentId by RoleParentsTable.parentId
    override var childId by RoleParentsTable.childId
    /**
     * Loaded through parentId, so it always follows the column value currently set.
     */
    override val parent by DatabaseRoleEntity referencedOn RoleParentsTable.parentId
    override val child by DatabaseRoleEntity referencedOn RoleParentsTable.childId
}
