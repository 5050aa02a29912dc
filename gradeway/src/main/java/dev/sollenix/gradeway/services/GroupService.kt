/*
 * Declares the contract for managing groups: creating, deleting, renaming and reweighting them,
 * looking them up, listing them, and linking roles to them, on top of the permission operations
 * inherited from SharedPermissionService. Every mutating call takes an Actor and returns an Either
 * whose left side is a sealed error family, so callers handle failure by matching cases instead of
 * catching exceptions. Most mutators are overloaded so that a group or role can be passed as a
 * UUID, a loaded entity or a String.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.entity.group.GroupPermissionEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.role.RoleGroupEntity
import dev.sollenix.gradeway.event.EventCancelledError
import dev.sollenix.gradeway.services.shared.SharedPermissionService
import dev.sollenix.gradeway.spec.GroupCreateSpec
import java.util.UUID
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface GroupService : SharedPermissionService<GroupEntity, GroupPermissionEntity> {

    /**
     * The builder is a receiver lambda on GroupCreateSpec that defaults to doing nothing, so a
     * group can be created from a name alone. Extra settings go in as calls to spec members inside
     * the lambda.
     */
    fun create(
        actor: Actor,
        name: String,
        builder: (GroupCreateSpec.() -> Unit) = {},
    ): Either<CreateGroupError, GroupEntity>

    /**
     * The three delete overloads differ only in how the group is identified. A group that cannot
     * be found comes back as DeleteGroupError.EntityNotFound rather than as null.
     */
    fun delete(actor: Actor, id: UUID): Either<DeleteGroupError, Unit>
    fun delete(actor: Actor, entity: GroupEntity): Either<DeleteGroupError, Unit>
    fun delete(actor: Actor, idOrName: String): Either<DeleteGroupError, Unit>

    fun setName(actor: Actor, id: UUID, name: String): Either<SetNameError, Unit>
    fun setName(actor: Actor, entity: GroupEntity, name: String): Either<SetNameError, Unit>
    fun setName(actor: Actor, idOrName: String, name: String): Either<SetNameError, Unit>

    fun setDefaultWeight(actor: Actor, id: UUID, defaultWeight: Int): Either<SetDefaultWeightError, Unit>
    fun setDefaultWeight(actor: Actor, entity: GroupEntity, defaultWeight: Int): Either<SetDefaultWeightError, Unit>
    fun setDefaultWeight(actor: Actor, idOrName: String, defaultWeight: Int): Either<SetDefaultWeightError, Unit>

    /**
     * Lookups return a nullable entity instead of an Either, so a missing group is not treated as
     * an error here.
     */
    fun findById(id: UUID): GroupEntity?
    fun findByIdOrName(value: String): GroupEntity?

    fun list(where: (() -> Op<Boolean>)? = null, orderBy: Set<Pair<Expression<*>, SortOrder>> = emptySet(), limit: Int = 20): SizedIterable<GroupEntity>

    /**
     * Six overloads cover every mix of the group as a UUID, String or entity with the role as a
     * UUID or entity. On success the call returns the created RoleGroupEntity link.
     */
    fun addRoleToGroup(actor: Actor, groupId: UUID, roleId: UUID): Either<AddTargetError, RoleGroupEntity>
    fun addRoleToGroup(actor: Actor, groupId: UUID, role: RoleEntity): Either<AddTargetError, RoleGroupEntity>
    fun addRoleToGroup(actor: Actor, groupIdOrName: String, roleId: UUID): Either<AddTargetError, RoleGroupEntity>
    fun addRoleToGroup(actor: Actor, groupIdOrName: String, role: RoleEntity): Either<AddTargetError, RoleGroupEntity>
    fun addRoleToGroup(actor: Actor, group: GroupEntity, roleId: UUID): Either<AddTargetError, RoleGroupEntity>
    fun addRoleToGroup(actor: Actor, group: GroupEntity, role: RoleEntity): Either<AddTargetError, RoleGroupEntity>

    /**
     * Removal mirrors the overload set of addRoleToGroup but returns Unit on success. NotInGroup
     * takes the place of AlreadyInGroup.
     */
    fun removeRoleFromGroup(actor: Actor, groupId: UUID, roleId: UUID): Either<RemoveTargetError, Unit>
    fun removeRoleFromGroup(actor: Actor, groupId: UUID, role: RoleEntity): Either<RemoveTargetError, Unit>
    fun removeRoleFromGroup(actor: Actor, groupIdOrName: String, roleId: UUID): Either<RemoveTargetError, Unit>
    fun removeRoleFromGroup(actor: Actor, groupIdOrName: String, role: RoleEntity): Either<RemoveTargetError, Unit>
    fun removeRoleFromGroup(actor: Actor, group: GroupEntity, roleId: UUID): Either<RemoveTargetError, Unit>
    fun removeRoleFromGroup(actor: Actor, group: GroupEntity, role: RoleEntity): Either<RemoveTargetError, Unit>

    /**
     * Each error family has a Cancelled object that also implements EventCancelledError, so one
     * type check catches cancellation across all families. Each family also has an Unexpected case
     * that carries the Throwable, so a thrown failure can travel inside the Either.
     */
    sealed interface CreateGroupError {
        object Cancelled : CreateGroupError, EventCancelledError
        object InvalidName : CreateGroupError
        data class Unexpected(val throwable: Throwable) : CreateGroupError
    }

    sealed interface DeleteGroupError {
        object Cancelled : DeleteGroupError, EventCancelledError
        object EntityNotFound : DeleteGroupError
        data class Unexpected(val throwable: Throwable) : DeleteGroupError
    }

    /**
     * SetNameError adds NameAlreadySet and InvalidName beside the shared cases. CreateGroupError
     * has InvalidName but no EntityNotFound.
     */
    sealed interface SetNameError {
        object Cancelled : SetNameError, EventCancelledError
        object EntityNotFound : SetNameError
        object NameAlreadySet : SetNameError
        object InvalidName : SetNameError
        data class Unexpected(val throwable: Throwable) : SetNameError
    }

    sealed interface SetDefaultWeightError {
        object Cancelled : SetDefaultWeightError, EventCancelledError
        object EntityNotFound : SetDefaultWeightError
        object WeightAlreadySet : SetDefaultWeightError
        data class Unexpected(val throwable: Throwable) : SetDefaultWeightError
    }

    sealed interface AddTargetError {
        object Cancelled : AddTargetError, EventCancelledError
        object EntityNotFound : AddTargetError
        object TargetNotFound : AddTargetError
        object AlreadyInGroup : AddTargetError
        data class Unexpected(val throwable: Throwable) : AddTargetError
    }

    sealed interface RemoveTargetError {
        object Cancelled : RemoveTargetError, EventCancelledError
        object EntityNotFound : RemoveTargetError
        object TargetNotFound : RemoveTargetError
        object NotInGroup : RemoveTargetError
        data class Unexpected(val throwable: Throwable) : RemoveTargetError
    }
}
