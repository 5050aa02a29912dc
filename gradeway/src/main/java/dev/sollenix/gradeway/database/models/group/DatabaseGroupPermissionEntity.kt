/*
 * Maps one row of the group-permission link table, keyed by a group ID and a permission ID, to a
 * DAO entity with an enabled flag. The companion converts between entities and JSON, and
 * `snapshot` emits the same three keys as `serialize`, so either output can go back through
 * `deserialize`. Field reads and `deserialize` need an open Exposed transaction.
 */
package dev.sollenix.gradeway.database.models.group

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionEntity
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import dev.sollenix.gradeway.entity.group.GroupPermissionEntity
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

class DatabaseGroupPermissionEntity(id: EntityID<CompositeID>) : CompositeEntity(id), GroupPermissionEntity {
    /**
     * Built once on first access, so later changes to `groupId` or `permissionId` do not update
     * it.
     */
    override val target: Target by lazy { Target.groupPermission(groupId.value, permissionId.value) }

    override var groupId by GroupPermissionsTable.groupId
    override var permissionId by GroupPermissionsTable.permissionId
    override var isEnabled by GroupPermissionsTable.isEnabled

    /**
     * Loads the referenced rows through the foreign-key columns; each access may query the
     * database.
     */
    override val group: DatabaseGroupEntity by DatabaseGroupEntity referencedOn GroupPermissionsTable.groupId
    override val permission: DatabasePermissionEntity by DatabasePermissionEntity referencedOn GroupPermissionsTable.permissionId

    companion object : CompositeEntityClass<DatabaseGroupPermissionEntity>(GroupPermissionsTable),
        JsonSerializable<DatabaseGroupPermissionEntity> {
        override fun serialize(data: DatabaseGroupPermissionEntity): JsonObject = buildJsonObject {
            put("groupId", data.groupId.value.toString())
            put("permissionId", data.permissionId.value.toString())
            put("isEnabled", data.isEnabled)
        }

        /**
         * `new` inserts a row rather than looking one up. A missing key throws
         * NoSuchElementException, a malformed UUID throws IllegalArgumentException, and
         * non-boolean `isEnabled` content throws.
         */
        override fun deserialize(json: JsonObject): DatabaseGroupPermissionEntity = new {
            groupId = EntityID(UUID.fromString(json.getValue("groupId").jsonPrimitive.content), GroupsTable)
            permissionId = EntityID(UUID.fromString(json.getValue("permissionId").jsonPrimitive.content), PermissionsTable)
            isEnabled = json.getValue("isEnabled").jsonPrimitive.boolean
        }
    }

    override fun snapshot(): JsonObject = buildJsonObject {
        put("groupId", groupId.value.toString())
        put("permissionId", permissionId.value.toString())
        put("isEnabled", isEnabled)
    }
}
