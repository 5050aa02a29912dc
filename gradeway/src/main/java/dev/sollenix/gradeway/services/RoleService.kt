/*
 * Declares the contract for managing roles: creating, deleting, renaming and reweighting them,
 * marking default roles, linking parent roles, looking them up and listing them. Every change takes
 * an Actor and returns an Either whose left side is a sealed error family. Roles can be passed as
 * loaded entities or as idOrName Strings. Role permissions live in PermissionService and role
 * groups in GroupService.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.role.RoleParentEntity
import dev.sollenix.gradeway.event.EventCancelledError
import dev.sollenix.gradeway.spec.RoleCreateSpec
import java.util.UUID
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface RoleService {
    /**
     * A weight left at -1 takes the default weight of the first group it joins that has one; until
     * then it ranks below every role of weight 0 or more.
     */
    fun create(
        actor: Actor,
        name: String,
        builder: (RoleCreateSpec.() -> Unit) = {},
    ): Either<CreateRoleError, RoleEntity>

    fun delete(actor: Actor, entity: RoleEntity): Either<DeleteRoleError, Unit>
    fun delete(actor: Actor, idOrName: String): Either<DeleteRoleError, Unit>

    /**
     * Right(true) means the value changed; setting the current value fails with NameAlreadySet or
     * WeightAlreadySet.
     */
    fun setName(actor: Actor, entity: RoleEntity, name: String): Either<SetNameError, Boolean>
    fun setName(actor: Actor, idOrName: String, name: String): Either<SetNameError, Boolean>

    fun setWeight(actor: Actor, entity: RoleEntity, weight: Int): Either<SetWeightError, Boolean>
    fun setWeight(actor: Actor, idOrName: String, weight: Int): Either<SetWeightError, Boolean>

    /**
     * A player gets every default role when it is created. With exclusive, every other default
     * role is cleared in the same change; a null role with isDefault = false clears all defaults.
     */
    fun setDefault(actor: Actor, entity: RoleEntity?, isDefault: Boolean, exclusive: Boolean = false): Either<SetDefaultError, Unit>
    fun setDefault(actor: Actor, idOrName: String, isDefault: Boolean, exclusive: Boolean = false): Either<SetDefaultError, Unit>

    /**
     * The role inherits the parent's permissions. A parent that already inherits from the role,
     * directly or further up, fails with CircularParent, as does the role itself.
     */
    fun addParent(actor: Actor, entity: RoleEntity, parent: RoleEntity): Either<AddParentError, RoleParentEntity>
    fun addParent(actor: Actor, idOrName: String, parentIdOrName: String): Either<AddParentError, RoleParentEntity>

    fun removeParent(actor: Actor, entity: RoleEntity, parent: RoleEntity): Either<RemoveParentError, Unit>
    fun removeParent(actor: Actor, idOrName: String, parentIdOrName: String): Either<RemoveParentError, Unit>

    fun findById(id: UUID): RoleEntity?
    fun findByIdOrName(value: String): RoleEntity?
    fun findDefaults(): List<RoleEntity>

    fun list(where: (() -> Op<Boolean>)? = null, orderBy: Set<Pair<Expression<*>, SortOrder>> = emptySet(), limit: Int = 20): SizedIterable<RoleEntity>

    /**
     * InvalidName covers a blank name and one another role already has.
     */
    sealed interface CreateRoleError {
        object Cancelled : CreateRoleError, EventCancelledError
        object InvalidName : CreateRoleError
        data class Unexpected(val throwable: Throwable) : CreateRoleError
    }

    sealed interface DeleteRoleError {
        object Cancelled : DeleteRoleError, EventCancelledError
        object EntityNotFound : DeleteRoleError
        data class Unexpected(val throwable: Throwable) : DeleteRoleError
    }

    sealed interface SetNameError {
        object Cancelled : SetNameError, EventCancelledError
        object EntityNotFound : SetNameError
        object NameAlreadySet : SetNameError
        object InvalidName : SetNameError
        data class Unexpected(val throwable: Throwable) : SetNameError
    }

    sealed interface SetWeightError {
        object Cancelled : SetWeightError, EventCancelledError
        object EntityNotFound : SetWeightError
        object WeightAlreadySet : SetWeightError
        data class Unexpected(val throwable: Throwable) : SetWeightError
    }

    sealed interface SetDefaultError {
        object Cancelled : SetDefaultError, EventCancelledError
        object EntityNotFound : SetDefaultError
        object DefaultAlreadySet : SetDefaultError
        data class Unexpected(val throwable: Throwable) : SetDefaultError
    }

    /**
     * ParentNotFound names the parent argument, EntityNotFound the role.
     */
    sealed interface AddParentError {
        object Cancelled : AddParentError, EventCancelledError
        object EntityNotFound : AddParentError
        object ParentNotFound : AddParentError
        object AlreadyParent : AddParentError
        object CircularParent : AddParentError
        data class Unexpected(val throwable: Throwable) : AddParentError
    }

    sealed interface RemoveParentError {
        object Cancelled : RemoveParentError, EventCancelledError
        object EntityNotFound : RemoveParentError
        object ParentNotFound : RemoveParentError
        object NotParent : RemoveParentError
        data class Unexpected(val throwable: Throwable) : RemoveParentError
    }
}
