/*
 * Declares the contract for managing players: creating them as they first join, deleting,
 * renaming and reweighting them, choosing a primary role, and assigning roles that may expire or be
 * paused. Every change takes an Actor and returns an Either whose left side is a sealed error
 * family. Players and roles can be passed as loaded entities or as idOrName Strings.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.player.PlayerRoleEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.EventCancelledError
import dev.sollenix.gradeway.spec.PlayerCreateSpec
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface PlayerService {
    /**
     * The id is the Minecraft UUID. A new player gets every default role.
     */
    fun create(
        actor: Actor,
        id: UUID,
        name: String,
        builder: (PlayerCreateSpec.() -> Unit) = {},
    ): Either<CreatePlayerError, PlayerEntity>

    fun delete(actor: Actor, entity: PlayerEntity): Either<DeletePlayerError, Unit>
    fun delete(actor: Actor, idOrName: String): Either<DeletePlayerError, Unit>

    /**
     * Right(true) means the value changed; setting the current value fails with
     * NameAlreadySet or WeightAlreadySet.
     */
    fun setName(actor: Actor, entity: PlayerEntity, name: String): Either<SetNameError, Boolean>
    fun setWeight(actor: Actor, entity: PlayerEntity, weight: Int): Either<SetWeightError, Boolean>
    fun setWeight(actor: Actor, idOrName: String, weight: Int): Either<SetWeightError, Boolean>

    /**
     * The primary role is only a pointer and grants nothing; it must be one of the player's roles.
     * A null role clears it.
     */
    fun setPrimaryRole(actor: Actor, entity: PlayerEntity, role: RoleEntity?): Either<SetPrimaryRoleError, Unit>
    fun setPrimaryRole(actor: Actor, idOrName: String, roleIdOrName: String?): Either<SetPrimaryRoleError, Unit>

    /**
     * A null until means the role never expires; an until in the past fails with InvalidExpiry.
     */
    fun addRole(actor: Actor, entity: PlayerEntity, role: RoleEntity, until: Instant? = null): Either<AddRoleError, PlayerRoleEntity>
    fun addRole(actor: Actor, idOrName: String, roleIdOrName: String, until: Instant? = null): Either<AddRoleError, PlayerRoleEntity>

    fun removeRole(actor: Actor, entity: PlayerEntity, role: RoleEntity): Either<RemoveRoleError, Unit>
    fun removeRole(actor: Actor, idOrName: String, roleIdOrName: String): Either<RemoveRoleError, Unit>

    fun setRoleExpiry(actor: Actor, entity: PlayerEntity, role: RoleEntity, until: Instant): Either<SetRoleExpiryError, Unit>
    fun setRoleExpiry(actor: Actor, idOrName: String, roleIdOrName: String, until: Instant): Either<SetRoleExpiryError, Unit>

    /**
     * A paused role grants nothing until it is resumed. Resuming keeps the remaining time: untilAt
     * moves on by the time spent paused.
     */
    fun pauseRole(actor: Actor, entity: PlayerEntity, role: RoleEntity): Either<PauseRoleError, Unit>
    fun pauseRole(actor: Actor, idOrName: String, roleIdOrName: String): Either<PauseRoleError, Unit>
    fun resumeRole(actor: Actor, entity: PlayerEntity, role: RoleEntity): Either<ResumeRoleError, Unit>
    fun resumeRole(actor: Actor, idOrName: String, roleIdOrName: String): Either<ResumeRoleError, Unit>

    /**
     * Deletes every unpaused assignment past its untilAt as Actor.System, emitting one
     * PlayerRoleExpiredEvent each, and returns how many expired.
     */
    fun expireRoles(): Int

    fun findById(id: UUID): PlayerEntity?
    /**
     * Names are matched ignoring case; names can be reused, so the most recently updated player
     * with the name wins.
     */
    fun findByIdOrName(value: String): PlayerEntity?

    fun list(where: (() -> Op<Boolean>)? = null, orderBy: Set<Pair<Expression<*>, SortOrder>> = emptySet(), limit: Int = 20): SizedIterable<PlayerEntity>

    /**
     * RoleNotFound names the role argument, EntityNotFound the player.
     */
    sealed interface CreatePlayerError {
        object Cancelled : CreatePlayerError, EventCancelledError
        object AlreadyExists : CreatePlayerError
        object InvalidName : CreatePlayerError
        data class Unexpected(val throwable: Throwable) : CreatePlayerError
    }

    sealed interface DeletePlayerError {
        object Cancelled : DeletePlayerError, EventCancelledError
        object EntityNotFound : DeletePlayerError
        data class Unexpected(val throwable: Throwable) : DeletePlayerError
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

    sealed interface SetPrimaryRoleError {
        object Cancelled : SetPrimaryRoleError, EventCancelledError
        object EntityNotFound : SetPrimaryRoleError
        object RoleNotFound : SetPrimaryRoleError
        object RoleNotAssigned : SetPrimaryRoleError
        object PrimaryRoleAlreadySet : SetPrimaryRoleError
        data class Unexpected(val throwable: Throwable) : SetPrimaryRoleError
    }

    sealed interface AddRoleError {
        object Cancelled : AddRoleError, EventCancelledError
        object EntityNotFound : AddRoleError
        object RoleNotFound : AddRoleError
        object AlreadyHasRole : AddRoleError
        object InvalidExpiry : AddRoleError
        data class Unexpected(val throwable: Throwable) : AddRoleError
    }

    sealed interface RemoveRoleError {
        object Cancelled : RemoveRoleError, EventCancelledError
        object EntityNotFound : RemoveRoleError
        object RoleNotFound : RemoveRoleError
        object NotHasRole : RemoveRoleError
        data class Unexpected(val throwable: Throwable) : RemoveRoleError
    }

    sealed interface SetRoleExpiryError {
        object Cancelled : SetRoleExpiryError, EventCancelledError
        object EntityNotFound : SetRoleExpiryError
        object RoleNotFound : SetRoleExpiryError
        object NotHasRole : SetRoleExpiryError
        object InvalidExpiry : SetRoleExpiryError
        data class Unexpected(val throwable: Throwable) : SetRoleExpiryError
    }

    sealed interface PauseRoleError {
        object Cancelled : PauseRoleError, EventCancelledError
        object EntityNotFound : PauseRoleError
        object RoleNotFound : PauseRoleError
        object NotHasRole : PauseRoleError
        object AlreadyPaused : PauseRoleError
        data class Unexpected(val throwable: Throwable) : PauseRoleError
    }

    sealed interface ResumeRoleError {
        object Cancelled : ResumeRoleError, EventCancelledError
        object EntityNotFound : ResumeRoleError
        object RoleNotFound : ResumeRoleError
        object NotHasRole : ResumeRoleError
        object NotPaused : ResumeRoleError
        data class Unexpected(val throwable: Throwable) : ResumeRoleError
    }
}
