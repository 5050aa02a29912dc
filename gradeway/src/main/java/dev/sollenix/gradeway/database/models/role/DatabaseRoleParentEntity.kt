/*
 * Maps one row of the role-parent link table to an entity that joins a child role to its parent
 * role, keyed by the pair of role ids. The two id columns drive everything else: the related roles
 * are loaded through them, and target and snapshot describe the link. The companion turns links
 * into JSON and back, creating a row on the way in.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.entity.role.RoleParentEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass
import java.util.UUID

class DatabaseRoleParentEntity(
    id: EntityID<CompositeID>,
) : CompositeEntity(id), RoleParentEntity {
    /**
     * Built once on first access, so it keeps the ids read at that moment even if parentId or
     * childId are reassigned later.
     */
    override val target: Target by lazy {
        Target.roleParent(
            childId.value,
            parentId.value
        )
    }

    override var parentId: EntityID<UUID> by RoleParentsTable.parentId
    override var childId: EntityID<UUID> by RoleParentsTable.childId

    /**
     * Loads the role row that the parentId column points to; child does the same through childId.
     */
    override val parent: DatabaseRoleEntity by DatabaseRoleEntity referencedOn RoleParentsTable.parentId
    override val child: DatabaseRoleEntity by DatabaseRoleEntity referencedOn RoleParentsTable.childId

    override fun snapshot(): JsonObject = buildJsonObject {
        put("childId", childId.value.toString())
        put("parentId", parentId.value.toString())
    }

    companion object : CompositeEntityClass<DatabaseRoleParentEntity>(RoleParentsTable),
        JsonSerializable<DatabaseRoleParentEntity> {
        override fun serialize(data: DatabaseRoleParentEntity): JsonObject = buildJsonObject {
            put("parentId", data.parentId.value.toString())
            put("childId", data.childId.value.toString())
        }

        /**
         * The new call inserts a fresh row, so an open transaction is needed. A missing key makes
         * getValue throw, and a malformed id makes UUID.fromString throw, before anything is
         * stored.
         */
        override fun deserialize(json: JsonObject): DatabaseRoleParentEntity = new {
            parentId = EntityID(UUID.fromString(json.getValue("parentId").jsonPrimitive.content), RolesTable)
            childId = EntityID(UUID.fromString(json.getValue("childId").jsonPrimitive.content), RolesTable)
        }
    }
}
