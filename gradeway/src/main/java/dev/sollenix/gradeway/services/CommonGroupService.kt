/*
 * The database-backed GroupService: groups by name (ignoring case) and default weight, and the
 * roles linked to them. The permission operations come from CommonGroupPermissionService, which
 * keeps the set/unset/clear rules of players, roles and groups in one place.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.database.models.group.DatabaseGroupEntity
import dev.sollenix.gradeway.database.models.group.GroupsTable
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleGroupEntity
import dev.sollenix.gradeway.database.models.role.RoleGroupsTable
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.entity.group.GroupPermissionEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.role.RoleGroupEntity
import dev.sollenix.gradeway.events.group.GroupCreateEvent
import dev.sollenix.gradeway.events.group.GroupCreatedEvent
import dev.sollenix.gradeway.events.group.GroupDefaultWeightChangeEvent
import dev.sollenix.gradeway.events.group.GroupDefaultWeightChangedEvent
import dev.sollenix.gradeway.events.group.GroupDeleteEvent
import dev.sollenix.gradeway.events.group.GroupDeletedEvent
import dev.sollenix.gradeway.events.group.GroupRenameEvent
import dev.sollenix.gradeway.events.group.GroupRenamedEvent
import dev.sollenix.gradeway.events.group.GroupRoleAddEvent
import dev.sollenix.gradeway.events.group.GroupRoleAddedEvent
import dev.sollenix.gradeway.events.group.GroupRoleRemoveEvent
import dev.sollenix.gradeway.events.group.GroupRoleRemovedEvent
import dev.sollenix.gradeway.events.role.RoleWeightChangedEvent
import dev.sollenix.gradeway.services.GroupService.*
import dev.sollenix.gradeway.services.shared.SharedPermissionService
import dev.sollenix.gradeway.spec.GroupCreateSpec
import java.util.UUID
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.lowerCase
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * The permission methods are forwarded by delegation to a CommonGroupPermissionService built from
 * the same gradeway. Every other public overload turns its group or role argument into a lookup
 * lambda that the mutation calls later, so the rows are read fresh when the change runs.
 */
public class CommonGroupService(private val gradeway: CommonGradeway<*>) :
    GroupService,
    SharedPermissionService<GroupEntity, GroupPermissionEntity> by CommonGroupPermissionService(gradeway) {
    private fun group(id: UUID): () -> DatabaseGroupEntity? = { DatabaseGroupEntity.findById(id) }
    /**
     * An entity is reduced to its id and looked up again, so a group deleted since it was loaded
     * counts as not found.
     */
    private fun group(entity: GroupEntity): () -> DatabaseGroupEntity? = group(entity.id.value)
    private fun group(idOrName: String): () -> DatabaseGroupEntity? = { findGroup(idOrName) }
    private fun role(id: UUID): () -> DatabaseRoleEntity? = { DatabaseRoleEntity.findById(id) }
    private fun role(entity: RoleEntity): () -> DatabaseRoleEntity? = role(entity.id.value)

    override fun create(actor: Actor, name: String, builder: GroupCreateSpec.() -> Unit): Either<CreateGroupError, GroupEntity> =
        gradeway.mutation(actor, CreateGroupError.Cancelled, CreateGroupError::Unexpected, {
            // The name is checked after the builder has run on the spec. It fails as InvalidName
            // when isValidToken rejects it or when findGroup already matches it. Because that
            // match ignores case, 'Admin' is refused while 'admin' exists.
            GroupCreateSpec(name).apply(builder).also { if (!isValidToken(it.name) || findGroup(it.name) != null) raise(CreateGroupError.InvalidName) }
        }, { GroupCreateEvent(actor, it) }) { spec ->
            val group = DatabaseGroupEntity.new {
                this.name = spec.name
                defaultWeight = spec.defaultWeight
                createdAt = gradeway.now()
                // updatedAt copies createdAt so a new group starts with equal times.
                updatedAt = createdAt
            }
            created(group)
            // The event reads the id, name and default weight from the stored row, not from the
            // spec.
            emit(GroupCreatedEvent(actor, group.id.value, group.name, group.defaultWeight))
            group
        }

    override fun delete(actor: Actor, id: UUID) = delete(actor, group(id))
    override fun delete(actor: Actor, entity: GroupEntity) = delete(actor, group(entity))
    override fun delete(actor: Actor, idOrName: String) = delete(actor, group(idOrName))

    private fun delete(actor: Actor, find: () -> DatabaseGroupEntity?): Either<DeleteGroupError, Unit> =
        gradeway.mutation(actor, DeleteGroupError.Cancelled, DeleteGroupError::Unexpected, {
            find() ?: raise(DeleteGroupError.EntityNotFound)
        }, { GroupDeleteEvent(actor, it) }) { group ->
            emit(GroupDeletedEvent(actor, group.id.value, group.name))
            // The deleted event above is emitted while the entity is still live, and
            // deleted(group) is called before the row itself is removed.
            deleted(group)
            group.delete()
        }

    override fun setName(actor: Actor, id: UUID, name: String) = setName(actor, group(id), name)
    override fun setName(actor: Actor, entity: GroupEntity, name: String) = setName(actor, group(entity), name)
    override fun setName(actor: Actor, idOrName: String, name: String) = setName(actor, group(idOrName), name)

    private fun setName(actor: Actor, find: () -> DatabaseGroupEntity?, name: String): Either<SetNameError, Unit> =
        gradeway.mutation(actor, SetNameError.Cancelled, SetNameError::Unexpected, {
            val group = find() ?: raise(SetNameError.EntityNotFound)
            // An exact comparison, so only an identical name raises NameAlreadySet. A change in
            // case alone passes on to the next check.
            if (group.name == name) raise(SetNameError.NameAlreadySet)
            // findGroup ignores case, so it may find this same group, and comparing ids keeps that
            // from counting as taken. Renaming 'Admin' to 'admin' finds the group itself and
            // succeeds. Renaming it to another group's name, in any case, fails as InvalidName.
            if (!isValidToken(name) || findGroup(name).let { it != null && it.id != group.id }) raise(SetNameError.InvalidName)
            group
        }, { GroupRenameEvent(actor, it, name) }) { group ->
            emit(GroupRenamedEvent(actor, group.id.value, group.name, name))
            // The renamed event above reads group.name before this update, so it carries both the
            // old and the new name.
            update(group) { it.name = name; it.updatedAt = gradeway.now() }
        }

    override fun setDefaultWeight(actor: Actor, id: UUID, defaultWeight: Int) = setDefaultWeight(actor, group(id), defaultWeight)
    override fun setDefaultWeight(actor: Actor, entity: GroupEntity, defaultWeight: Int) = setDefaultWeight(actor, group(entity), defaultWeight)
    override fun setDefaultWeight(actor: Actor, idOrName: String, defaultWeight: Int) = setDefaultWeight(actor, group(idOrName), defaultWeight)

    private fun setDefaultWeight(actor: Actor, find: () -> DatabaseGroupEntity?, defaultWeight: Int): Either<SetDefaultWeightError, Unit> =
        gradeway.mutation(actor, SetDefaultWeightError.Cancelled, SetDefaultWeightError::Unexpected, {
            val group = find() ?: raise(SetDefaultWeightError.EntityNotFound)
            // Setting the weight the group already has fails as WeightAlreadySet instead of
            // writing.
            if (group.defaultWeight == defaultWeight) raise(SetDefaultWeightError.WeightAlreadySet)
            group
        }, { GroupDefaultWeightChangeEvent(actor, it, defaultWeight) }) { group ->
            emit(GroupDefaultWeightChangedEvent(actor, group.id.value, group.defaultWeight, defaultWeight))
            // As with the rename, the changed event is emitted first, so group.defaultWeight still
            // holds the old value.
            update(group) { it.defaultWeight = defaultWeight; it.updatedAt = gradeway.now() }
        }

    /**
     * Each read opens its own transaction and returns the entity out of it.
     */
    override fun findById(id: UUID): GroupEntity? = transaction(gradeway.database) { DatabaseGroupEntity.findById(id) }
    override fun findByIdOrName(value: String): GroupEntity? = transaction(gradeway.database) { findGroup(value) }

    /**
     * The filter, ordering and limit are passed unchanged to gradeway.list.
     */
    override fun list(where: (() -> Op<Boolean>)?, orderBy: Set<Pair<Expression<*>, SortOrder>>, limit: Int): SizedIterable<GroupEntity> =
        gradeway.list(DatabaseGroupEntity, where, orderBy, limit)

    /**
     * Three group forms times two role forms give these six overloads. A role is taken only by id
     * or by entity, never by name.
     */
    override fun addRoleToGroup(actor: Actor, groupId: UUID, roleId: UUID) = addRoleToGroup(actor, group(groupId), role(roleId))
    override fun addRoleToGroup(actor: Actor, groupId: UUID, role: RoleEntity) = addRoleToGroup(actor, group(groupId), role(role))
    override fun addRoleToGroup(actor: Actor, groupIdOrName: String, roleId: UUID) = addRoleToGroup(actor, group(groupIdOrName), role(roleId))
    override fun addRoleToGroup(actor: Actor, groupIdOrName: String, role: RoleEntity) = addRoleToGroup(actor, group(groupIdOrName), role(role))
    override fun addRoleToGroup(actor: Actor, group: GroupEntity, roleId: UUID) = addRoleToGroup(actor, group(group), role(roleId))
    override fun addRoleToGroup(actor: Actor, group: GroupEntity, role: RoleEntity) = addRoleToGroup(actor, group(group), role(role))

    /**
     * A role whose weight is still -1 takes the group's default weight, when the group has one.
     */
    private fun addRoleToGroup(actor: Actor, findGroup: () -> DatabaseGroupEntity?, findRole: () -> DatabaseRoleEntity?): Either<AddTargetError, RoleGroupEntity> =
        gradeway.mutation(actor, AddTargetError.Cancelled, AddTargetError::Unexpected, {
            val group = findGroup() ?: raise(AddTargetError.EntityNotFound)
            // The group is resolved first, so when both are missing the error is EntityNotFound,
            // not TargetNotFound.
            val role = findRole() ?: raise(AddTargetError.TargetNotFound)
            // A second link for the same pair would be hidden, since link() reads only the first
            // match.
            if (link(group, role) != null) raise(AddTargetError.AlreadyInGroup)
            group to role
        }, { (group, role) -> GroupRoleAddEvent(actor, group, role) }) { (group, role) ->
            val link = DatabaseRoleGroupEntity.new(CompositeID { it[RoleGroupsTable.roleId] = role.id; it[RoleGroupsTable.groupId] = group.id }) {}
            created(link)
            emit(GroupRoleAddedEvent(actor, group.id.value, role.id.value))
            // A role at -1 added to a group with default 10 moves to 10, with a
            // RoleWeightChangedEvent from -1 to 10. A role at 5, or a group whose default is -1,
            // leaves the role's weight as it is.
            if (role.weight == -1 && group.defaultWeight != -1) {
                // Emitted before the update so role.weight still reads the old value.
                emit(RoleWeightChangedEvent(actor, role.id.value, role.weight, group.defaultWeight))
                update(role) { it.weight = group.defaultWeight; it.updatedAt = gradeway.now() }
            }
            link
        }

    override fun removeRoleFromGroup(actor: Actor, groupId: UUID, roleId: UUID) = removeRoleFromGroup(actor, group(groupId), role(roleId))
    override fun removeRoleFromGroup(actor: Actor, groupId: UUID, role: RoleEntity) = removeRoleFromGroup(actor, group(groupId), role(role))
    override fun removeRoleFromGroup(actor: Actor, groupIdOrName: String, roleId: UUID) = removeRoleFromGroup(actor, group(groupIdOrName), role(roleId))
    override fun removeRoleFromGroup(actor: Actor, groupIdOrName: String, role: RoleEntity) = removeRoleFromGroup(actor, group(groupIdOrName), role(role))
    override fun removeRoleFromGroup(actor: Actor, group: GroupEntity, roleId: UUID) = removeRoleFromGroup(actor, group(group), role(roleId))
    override fun removeRoleFromGroup(actor: Actor, group: GroupEntity, role: RoleEntity) = removeRoleFromGroup(actor, group(group), role(role))

    private fun removeRoleFromGroup(actor: Actor, findGroup: () -> DatabaseGroupEntity?, findRole: () -> DatabaseRoleEntity?): Either<RemoveTargetError, Unit> =
        gradeway.mutation(actor, RemoveTargetError.Cancelled, RemoveTargetError::Unexpected, {
            val group = findGroup() ?: raise(RemoveTargetError.EntityNotFound)
            val role = findRole() ?: raise(RemoveTargetError.TargetNotFound)
            // The link is found here and passed on, so the write block deletes exactly the row
            // this check saw.
            Triple(group, role, link(group, role) ?: raise(RemoveTargetError.NotInGroup))
        }, { (group, role) -> GroupRoleRemoveEvent(actor, group, role) }) { (group, role, link) ->
            deleted(link)
            link.delete()
            // The removed event carries only the two ids, taken from the group and role rather
            // than from the deleted link.
            emit(GroupRoleRemovedEvent(actor, group.id.value, role.id.value))
        }

    /**
     * Must run inside a transaction. It matches on both columns and takes the first row if several
     * match.
     */
    private fun link(group: DatabaseGroupEntity, role: DatabaseRoleEntity): DatabaseRoleGroupEntity? =
        DatabaseRoleGroupEntity.find { (RoleGroupsTable.groupId eq group.id) and (RoleGroupsTable.roleId eq role.id) }.firstOrNull()
}

/** The group whose id or name (ignoring case) is [idOrName]; call inside a transaction. */
internal fun findGroup(idOrName: String): DatabaseGroupEntity? =
    idOrName.toUuidOrNull()?.let { DatabaseGroupEntity.findById(it) }
        ?: DatabaseGroupEntity.find { GroupsTable.name.lowerCase() eq idOrName.lowercase() }.firstOrNull()
