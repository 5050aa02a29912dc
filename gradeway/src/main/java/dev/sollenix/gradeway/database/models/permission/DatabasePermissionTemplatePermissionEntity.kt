/*
 * Maps one row of the template-permission link table, keyed by a template ID and a permission
 * ID, to a DAO entity that puts the permission node in the template.
 * snapshot and the companion's serialize emit the same two keys, so either output can go back
 * through deserialize. Field reads and deserialize need an open Exposed transaction.
 */
package dev.sollenix.gradeway.database.models.permission

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.entity.permission.PermissionTemplatePermissionEntity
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

class DatabasePermissionTemplatePermissionEntity(id: EntityID<CompositeID>) : CompositeEntity(id), PermissionTemplatePermissionEntity {
    /**
     * Built once on first access, so later changes to the ids do not update it.
     */
    override val target: Target by lazy { Target.permissionTemplatePermission(templateId.value, permissionId.value) }

    override var templateId: EntityID<UUID> by PermissionTemplatePermissionsTable.templateId
    override var permissionId: EntityID<UUID> by PermissionTemplatePermissionsTable.permissionId

    override val template: DatabasePermissionTemplateEntity by DatabasePermissionTemplateEntity referencedOn PermissionTemplatePermissionsTable.templateId
    override val permission: DatabasePermissionEntity by DatabasePermissionEntity referencedOn PermissionTemplatePermissionsTable.permissionId

    override fun snapshot(): JsonObject = serialize(this)

    companion object : CompositeEntityClass<DatabasePermissionTemplatePermissionEntity>(PermissionTemplatePermissionsTable), JsonSerializable<DatabasePermissionTemplatePermissionEntity> {
        override fun serialize(data: DatabasePermissionTemplatePermissionEntity): JsonObject = buildJsonObject {
            put("templateId", data.templateId.value.toString())
            put("permissionId", data.permissionId.value.toString())
        }

        /**
         * `new` inserts a row. A missing key throws NoSuchElementException and a malformed UUID
         * throws IllegalArgumentException.
         */
        override fun deserialize(json: JsonObject): DatabasePermissionTemplatePermissionEntity = new {
            templateId = EntityID(UUID.fromString(json.getValue("templateId").jsonPrimitive.content), PermissionTemplatesTable)
            permissionId = EntityID(UUID.fromString(json.getValue("permissionId").jsonPrimitive.content), PermissionsTable)
        }
    }
}
