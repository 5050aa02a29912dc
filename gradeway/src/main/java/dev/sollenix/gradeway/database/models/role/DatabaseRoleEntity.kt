/*
 * Maps a role row of RolesTable to the RoleEntity interface. Groups, attributes, permissions and
 * templates are the link rows whose roleId points here; parents are the RoleParentsTable rows with
 * this role as child, and children those with this role as parent. Changes that take an actor are
 * not written here but passed, with this entity, to the injected service (RoleService,
 * AttributeService, PermissionService, GroupService), whose Either result is returned as is.
 * snapshot and the companion's serialize emit the same six fields (links are left out), and
 * deserialize creates a new row with the given id.
 */
package dev.sollenix.gradeway.database.models.role

import arrow.core.Either
import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.entity.role.RoleAttributeEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.role.RoleGroupEntity
import dev.sollenix.gradeway.services.AttributeService
import dev.sollenix.gradeway.services.GroupService
import dev.sollenix.gradeway.services.PermissionService
import dev.sollenix.gradeway.services.RoleService
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Holds one role row as an Exposed DAO entity: scalar columns read and write through the entity,
 * the six link collections are looked up from their tables by this role's id, and every change or
 * query method hands `this` to a service instead of touching tables itself. The services come from
 * Koin, so those methods need Koin started, while the columns, links and JSON round trip use only
 * Exposed. Query methods such as hasPermission or getAttribute take no actor and return plain
 * values rather than Either.
 */
class DatabaseRoleEntity(id: EntityID<UUID>) : UUIDEntity(id), RoleEntity, KoinComponent {
    /**
     * Built once from the row id on first access and reused after that.
     */
    override val target: Target by lazy { Target.role(id.value) }

    /**
     * Resolved from the global Koin context on first use.
     */
    internal val roleService: RoleService by inject()
    /**
     * None of these services is touched by snapshot, serialize or deserialize, so a JSON round
     * trip works without Koin.
     */
    internal val attributeService: AttributeService by inject()
    internal val permissionService: PermissionService by inject()
    internal val groupService: GroupService by inject()

    /**
     * Assigning name or weight directly writes the column without an actor; setName and setWeight
     * below route the same change through RoleService.
     */
    override var name: String by RolesTable.name
    override var weight: Int by RolesTable.weight
    override var isDefault: Boolean by RolesTable.isDefault
    override var createdAt: Instant by RolesTable.createdAt
    /**
     * Nothing in this class refreshes updatedAt; it changes only when something assigns it.
     */
    override var updatedAt: Instant by RolesTable.updatedAt

    /**
     * Each of these four looks up link rows whose roleId equals this role's id; the role row
     * itself stores no list.
     */
    override val groups: SizedIterable<DatabaseRoleGroupEntity> by DatabaseRoleGroupEntity referrersOn RoleGroupsTable.roleId
    override val attributes: SizedIterable<DatabaseRoleAttributeEntity> by DatabaseRoleAttributeEntity referrersOn RoleAttributesTable.roleId
    override val permissions: SizedIterable<DatabaseRolePermissionEntity> by DatabaseRolePermissionEntity referrersOn RolePermissionsTable.roleId
    override val permissionTemplates: SizedIterable<DatabaseRolePermissionTemplateEntity> by DatabaseRolePermissionTemplateEntity referrersOn RolePermissionTemplatesTable.roleId
    /**
     * parents and children read RoleParentsTable from opposite ends. Example: if role A has a row
     * naming B as its parent, that same row appears in A.parents and in B.children.
     */
    override val parents: SizedIterable<DatabaseRoleParentEntity> by DatabaseRoleParentEntity referrersOn RoleParentsTable.childId
    override val children: SizedIterable<DatabaseRoleParentEntity> by DatabaseRoleParentEntity referrersOn RoleParentsTable.parentId

    /**
     * Returns the service's Either unchanged; this class adds no checks of its own on name or
     * weight.
     */
    override fun setName(actor: Actor, name: String): Either<RoleService.SetNameError, Boolean> = roleService.setName(actor, this, name)
    override fun setWeight(actor: Actor, weight: Int): Either<RoleService.SetWeightError, Boolean> = roleService.setWeight(actor, this, weight)

    /**
     * TValue only flows into the service call; the result is widened to SharedAttributeEntity, not
     * RoleAttributeEntity.
     */
    override fun <TValue : Any> addAttribute(actor: Actor, attribute: Attribute<TValue>): Either<AttributeService.AddAttributeError, SharedAttributeEntity> =
        attributeService.addRoleAttribute(actor, this, attribute)

    /**
     * Takes a raw value rather than an Attribute, so matching it to the stored type is left to the
     * service.
     */
    override fun <TValue : Any> updateAttribute(actor: Actor, key: Key, value: TValue): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity> =
        attributeService.updateRoleAttribute(actor, this, key, value)

    override fun removeAttribute(actor: Actor, key: Key): Either<AttributeService.RemoveAttributeError, Unit> =
        attributeService.removeRoleAttribute(actor, this, key)

    override fun clearAttributes(actor: Actor): Either<AttributeService.ClearAttributesError, Unit> = attributeService.clearRoleAttributes(actor, this)
    override fun hasAttribute(key: Key): Boolean = attributeService.hasRoleAttribute(this, key)
    /**
     * Returns the service's nullable result as is.
     */
    override fun getAttribute(key: Key): RoleAttributeEntity? = attributeService.getRoleAttribute(this, key)

    /**
     * Permissions are named by string here, while DatabaseRolePermissionEntity links by permission
     * id, so turning the name into a row is left to PermissionService.
     */
    override fun setPermission(actor: Actor, permission: String, enabled: Boolean): Either<PermissionService.SetPermissionError, Unit> =
        permissionService.setRolePermission(actor, this, permission, enabled)

    /**
     * The bulk calls have their own error types, separate from the single-permission ones.
     */
    override fun setPermissions(actor: Actor, permissions: Map<String, Boolean>): Either<PermissionService.BulkSetPermissionError, Unit> =
        permissionService.setRolePermissions(actor, this, permissions)

    override fun unsetPermission(actor: Actor, permission: String): Either<PermissionService.UnsetPermissionError, Unit> =
        permissionService.unsetRolePermission(actor, this, permission)

    override fun unsetPermissions(actor: Actor, permissions: Collection<String>): Either<PermissionService.BulkUnsetPermissionError, Unit> =
        permissionService.unsetRolePermissions(actor, this, permissions)

    override fun clearPermissions(actor: Actor): Either<PermissionService.ClearPermissionsError, Unit> = permissionService.clearRolePermissions(actor, this)
    override fun hasPermission(permission: String): Boolean = permissionService.hasRolePermission(this, permission)
    override fun hasAnyPermissions(permissions: Collection<String>): Boolean = permissionService.hasRoleAnyPermissions(this, permissions)
    override fun hasAllPermissions(permissions: Collection<String>): Boolean = permissionService.hasRoleAllPermissions(this, permissions)

    /**
     * The group can be named by UUID, by a string that is either an id or a name, or by entity;
     * the service takes the group first and this role last.
     */
    override fun addGroup(actor: Actor, id: UUID): Either<GroupService.AddTargetError, RoleGroupEntity> = groupService.addRoleToGroup(actor, id, this)
    override fun addGroup(actor: Actor, idOrName: String): Either<GroupService.AddTargetError, RoleGroupEntity> = groupService.addRoleToGroup(actor, idOrName, this)
    override fun addGroup(actor: Actor, entity: GroupEntity): Either<GroupService.AddTargetError, RoleGroupEntity> = groupService.addRoleToGroup(actor, entity, this)
    /**
     * Same three ways of naming the group as addGroup; success yields Unit, not the removed link.
     */
    override fun removeGroup(actor: Actor, id: UUID): Either<GroupService.RemoveTargetError, Unit> = groupService.removeRoleFromGroup(actor, id, this)
    override fun removeGroup(actor: Actor, idOrName: String): Either<GroupService.RemoveTargetError, Unit> = groupService.removeRoleFromGroup(actor, idOrName, this)
    override fun removeGroup(actor: Actor, entity: GroupEntity): Either<GroupService.RemoveTargetError, Unit> = groupService.removeRoleFromGroup(actor, entity, this)

    override fun snapshot(): JsonObject = serialize(this)

    /**
     * Serves both as the DAO finder and factory for RolesTable and as the JSON codec for this
     * entity.
     */
    companion object : UUIDEntityClass<DatabaseRoleEntity>(RolesTable), JsonSerializable<DatabaseRoleEntity> {
        override fun serialize(data: DatabaseRoleEntity): JsonObject = buildJsonObject {
            put("id", data.id.value.toString())
            put("name", data.name)
            // Written as a JSON number; deserialize reads it back with int, so content outside the
            // Int range throws.
            put("weight", data.weight)
            put("isDefault", data.isDefault)
            // Times are stored as epoch milliseconds, so finer precision is dropped: an Instant
            // with 123456789 nanoseconds comes back with 123000000.
            put("createdAt", data.createdAt.toEpochMilli())
            put("updatedAt", data.updatedAt.toEpochMilli())
        }

        // Inserts a row with the id from the JSON, so feeding back a snapshot of a role that still
        // exists reuses its primary key. Links are not restored, because serialize never writes
        // them.
        override fun deserialize(json: JsonObject): DatabaseRoleEntity =
            new(UUID.fromString(json.getValue("id").jsonPrimitive.content)) {
                name = json.getValue("name").jsonPrimitive.content
                weight = json.getValue("weight").jsonPrimitive.int
                // boolean accepts only true or false content and throws on anything else.
                isDefault = json.getValue("isDefault").jsonPrimitive.boolean
                createdAt = Instant.ofEpochMilli(json.getValue("createdAt").jsonPrimitive.long)
                updatedAt = Instant.ofEpochMilli(json.getValue("updatedAt").jsonPrimitive.long)
            }
    }
}
