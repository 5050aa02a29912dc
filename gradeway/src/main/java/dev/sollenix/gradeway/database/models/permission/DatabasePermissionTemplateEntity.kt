/*
 * Maps a permission template row of PermissionTemplatesTable to the PermissionTemplateEntity
 * interface through Exposed's DAO, with its columns as delegated properties and its permission
 * rows found through their templateId reference. Changes that take an actor are not written here
 * but passed, with this entity, to the injected PermissionService, whose Either result is returned
 * as is. snapshot and the companion's serialize emit the same five fields, and deserialize reads
 * those fields back to create a new row with the given id. Any field added to one of these three
 * must be added to the others.
 */
package dev.sollenix.gradeway.database.models.permission

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.services.PermissionService
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DatabasePermissionTemplateEntity(id: EntityID<UUID>) :
    PermissionTemplateEntity,
    UUIDEntity(id),
    KoinComponent {

    /**
     * Built once, on first access, from the row's UUID.
     */
    override val target: Target by lazy {
        Target.permissionTemplate(id.value)
    }
    
    /**
     * Resolved from Koin on first use, so Koin must be started before setName or setAssignedTo is
     * called.
     */
    internal val permissionService: PermissionService by inject()
    
    override var name: String by PermissionTemplatesTable.name
    override var assignedTo: PermissionTemplateEntity.AssignedTo by PermissionTemplatesTable.assignedTo
    override var createdAt: Instant by PermissionTemplatesTable.createdAt
    override var updatedAt: Instant by PermissionTemplatesTable.updatedAt
    /**
     * Lists the permission rows whose templateId points at this template; these rows are not part
     * of snapshot or serialize.
     */
    override val permissions: SizedIterable<DatabasePermissionTemplatePermissionEntity> by DatabasePermissionTemplatePermissionEntity referrersOn PermissionTemplatePermissionsTable.templateId
    
    /**
     * Passes the actor and this entity to the service, which decides the outcome.
     */
    override fun setName(actor: Actor, name: String): Either<PermissionService.SetNameTemplateError, Boolean> {
        return permissionService.setTemplateName(actor, this, name)
    }
    
    override fun setAssignedTo(
        actor: Actor,
        assignedTo: PermissionTemplateEntity.AssignedTo
    ): Either<PermissionService.SetAssignedToTemplateError, Boolean> {
        return permissionService.setTemplateAssignedTo(actor, this, assignedTo)
    }
    
    override fun snapshot(): JsonObject {
        return buildJsonObject {
            put("id", id.value.toString())
            put("name", name)
            put("assignedTo", assignedTo.name)
            // Stored as epoch milliseconds, so anything below a millisecond is lost: 1.0025
            // seconds after the epoch becomes 1002.
            put("createdAt", createdAt.toEpochMilli())
            put("updatedAt", updatedAt.toEpochMilli())
        }
    }
    
    companion object : UUIDEntityClass<DatabasePermissionTemplateEntity>(PermissionTemplatesTable),
        JsonSerializable<DatabasePermissionTemplateEntity> {
        override fun serialize(data: DatabasePermissionTemplateEntity): JsonObject = buildJsonObject {
            put("id", data.id.value.toString())
            put("name", data.name)
            put("assignedTo", data.assignedTo.name)
            put("createdAt", data.createdAt.toEpochMilli())
            put("updatedAt", data.updatedAt.toEpochMilli())
        }
        
        /**
         * A missing key makes getValue throw NoSuchElementException, and an unknown assignedTo
         * name makes valueOf throw IllegalArgumentException.
         */
        override fun deserialize(json: JsonObject): DatabasePermissionTemplateEntity {
            val id = json.getValue("id").jsonPrimitive.content
            // new creates the entity under exactly this id rather than generating one, and like
            // other Exposed DAO calls it needs an open transaction.
            return new(UUID.fromString(id)) {
                this.name = json.getValue("name").jsonPrimitive.content
                this.assignedTo = PermissionTemplateEntity.AssignedTo.valueOf(
                    json.getValue("assignedTo").jsonPrimitive.content
                )
                this.createdAt = Instant.ofEpochMilli(json.getValue("createdAt").jsonPrimitive.long)
                this.updatedAt = Instant.ofEpochMilli(json.getValue("updatedAt").jsonPrimitive.long)
            }
        }
    }
}
