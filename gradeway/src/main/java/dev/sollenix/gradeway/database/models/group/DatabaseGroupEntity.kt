/*
 * Maps a group row of GroupsTable to the GroupEntity interface. Its roles are found through
 * RoleGroupsTable and its permission and template links through their groupId references.
 * Permission changes are not written here but passed, with this entity, to the injected
 * GroupService, whose Either result is returned as is. snapshot and the companion's serialize emit
 * the same five fields (links are left out), and deserialize creates a new row with the given id.
 */
package dev.sollenix.gradeway.database.models.group

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.RoleGroupsTable
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.services.GroupService
import dev.sollenix.gradeway.services.PermissionService
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * This is an Exposed DAO entity keyed by a UUID row id. Implementing KoinComponent is what lets
 * the groupService property below use the by inject() delegate.
 */
class DatabaseGroupEntity(id: EntityID<UUID>) : UUIDEntity(id), GroupEntity, KoinComponent {
    /**
     * The lazy delegate builds the target from the row's UUID once, on first access, and reuses it
     * after that.
     */
    override val target: Target by lazy { Target.group(id.value) }

    /**
     * Resolved from the global Koin context on first use.
     */
    internal val groupService: GroupService by inject()

    /**
     * Each property reads and writes a GroupsTable column of this row through Exposed's entity
     * mapping.
     */
    override var name: String by GroupsTable.name
    override var defaultWeight: Int by GroupsTable.defaultWeight
    override var createdAt: Instant by GroupsTable.createdAt
    override var updatedAt: Instant by GroupsTable.updatedAt

    /**
     * Roles are found through the RoleGroupsTable link table, a many-to-many link that is queried
     * when the property is read.
     */
    override val roles: SizedIterable<DatabaseRoleEntity> by DatabaseRoleEntity via RoleGroupsTable
    /**
     * referrersOn collects the permission rows whose groupId points at this group. Templates below
     * work the same way.
     */
    override val permissions: SizedIterable<DatabaseGroupPermissionEntity> by DatabaseGroupPermissionEntity referrersOn GroupPermissionsTable.groupId
    override val permissionTemplates: SizedIterable<DatabaseGroupPermissionTemplateEntity> by DatabaseGroupPermissionTemplateEntity referrersOn GroupPermissionTemplatesTable.groupId

    /**
     * Every write passes this entity to groupService and returns that service's Either without
     * change.
     */
    override fun setPermission(actor: Actor, permission: String, enabled: Boolean): Either<PermissionService.SetPermissionError, Unit> =
        groupService.setPermission(actor, this, permission, enabled)

    override fun setPermissions(actor: Actor, permissions: Map<String, Boolean>): Either<PermissionService.BulkSetPermissionError, Unit> =
        groupService.setPermissions(actor, this, permissions)

    override fun unsetPermission(actor: Actor, permission: String): Either<PermissionService.UnsetPermissionError, Unit> =
        groupService.unsetPermission(actor, this, permission)

    override fun unsetPermissions(actor: Actor, permissions: Collection<String>): Either<PermissionService.BulkUnsetPermissionError, Unit> =
        groupService.unsetPermissions(actor, this, permissions)

    override fun clearPermissions(actor: Actor): Either<PermissionService.ClearPermissionsError, Unit> =
        groupService.clearPermissions(actor, this)

    /**
     * The read checks are delegated as well, but take no actor because nothing changes.
     */
    override fun hasPermission(permission: String): Boolean = groupService.hasPermission(this, permission)
    override fun hasAnyPermissions(permissions: Collection<String>): Boolean = groupService.hasAnyPermissions(this, permissions)
    override fun hasAllPermissions(permissions: Collection<String>): Boolean = groupService.hasAllPermissions(this, permissions)

    /**
     * The snapshot goes through the companion's serialize, so both produce identical JSON.
     */
    override fun snapshot(): JsonObject = serialize(this)

    companion object : UUIDEntityClass<DatabaseGroupEntity>(GroupsTable), JsonSerializable<DatabaseGroupEntity> {
        override fun serialize(data: DatabaseGroupEntity): JsonObject = buildJsonObject {
            // The id is written as a string and the timestamps as epoch milliseconds. toEpochMilli
            // truncates, so an Instant 2.7 ms past the epoch is stored as 2.
            put("id", data.id.value.toString())
            put("name", data.name)
            put("defaultWeight", data.defaultWeight)
            put("createdAt", data.createdAt.toEpochMilli())
            put("updatedAt", data.updatedAt.toEpochMilli())
        }

        // new(id) creates a row with the given UUID instead of a generated one. A missing key
        // makes getValue throw, and a non-numeric value fails in int or long.
        override fun deserialize(json: JsonObject): DatabaseGroupEntity =
            new(UUID.fromString(json.getValue("id").jsonPrimitive.content)) {
                name = json.getValue("name").jsonPrimitive.content
                defaultWeight = json.getValue("defaultWeight").jsonPrimitive.int
                createdAt = Instant.ofEpochMilli(json.getValue("createdAt").jsonPrimitive.long)
                updatedAt = Instant.ofEpochMilli(json.getValue("updatedAt").jsonPrimitive.long)
            }
    }
}
