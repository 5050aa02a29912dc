/*
 * Maps one row of the group-template link table, keyed by a group ID and a template ID, to a DAO
 * entity; the group holds the linked template's permissions while the link exists.
 * snapshot and the companion's serialize emit the same two keys, so either output can go back
 * through deserialize. Field reads and deserialize need an open Exposed transaction.
 */
package dev.sollenix.gradeway.database.models.group

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionTemplateEntity
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import dev.sollenix.gradeway.entity.group.GroupPermissionTemplateEntity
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

class DatabaseGroupPermissionTemplateEntity(id: EntityID<CompositeID>) : CompositeEntity(id), GroupPermissionTemplateEntity {
    /**
     * Built once on first access, so later changes to the ids do not update it.
     */
    override val target: Target by lazy { Target.groupPermissionTemplate(groupId.value, permissionTemplateId.value) }

    override var groupId: EntityID<UUID> by GroupPermissionTemplatesTable.groupId
    override var permissionTemplateId: EntityID<UUID> by GroupPermissionTemplatesTable.permissionTemplateId

    override val group: DatabaseGroupEntity by DatabaseGroupEntity referencedOn GroupPermissionTemplatesTable.groupId
    override val permissionTemplate: DatabasePermissionTemplateEntity by DatabasePermissionTemplateEntity referencedOn GroupPermissionTemplatesTable.permissionTemplateId

    override fun snapshot(): JsonObject = serialize(this)

    companion object : CompositeEntityClass<DatabaseGroupPermissionTemplateEntity>(GroupPermissionTemplatesTable), JsonSerializable<DatabaseGroupPermissionTemplateEntity> {
        override fun serialize(data: DatabaseGroupPermissionTemplateEntity): JsonObject = buildJsonObject {
            put("groupId", data.groupId.value.toString())
            put("permissionTemplateId", data.permissionTemplateId.value.toString())
        }

        /**
         * `new` inserts a row. A missing key throws NoSuchElementException and a malformed UUID
         * throws IllegalArgumentException.
         */
        override fun deserialize(json: JsonObject): DatabaseGroupPermissionTemplateEntity = new {
            groupId = EntityID(UUID.fromString(json.getValue("groupId").jsonPrimitive.content), GroupsTable)
            permissionTemplateId = EntityID(UUID.fromString(json.getValue("permissionTemplateId").jsonPrimitive.content), PermissionTemplatesTable)
        }
    }
}
