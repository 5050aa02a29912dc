/*
 * Declares the contract for managing tracks: ordered stages, one role each, along which players are
 * promoted and demoted (inherited from PlayerTrackService). Every change takes an Actor and returns
 * an Either whose left side is a sealed error family. Tracks can be passed as loaded entities or
 * as idOrSlug Strings, roles as entities or idOrName Strings.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.entity.track.TrackStageEntity
import dev.sollenix.gradeway.event.EventCancelledError
import dev.sollenix.gradeway.services.track.PlayerTrackService
import dev.sollenix.gradeway.spec.TrackCreateSpec
import java.util.UUID
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface TrackService : PlayerTrackService {
    fun create(
        actor: Actor,
        slug: String,
        builder: (TrackCreateSpec.() -> Unit) = {},
    ): Either<CreateTrackError, TrackEntity>

    fun delete(actor: Actor, entity: TrackEntity): Either<DeleteTrackError, Unit>
    fun delete(actor: Actor, idOrSlug: String): Either<DeleteTrackError, Unit>

    fun setSlug(actor: Actor, entity: TrackEntity, slug: String): Either<SetSlugError, Unit>
    fun setSlug(actor: Actor, idOrSlug: String, slug: String): Either<SetSlugError, Unit>

    /**
     * The new stage is appended after the last one. A role is at most one stage per track.
     */
    fun addStage(actor: Actor, entity: TrackEntity, role: RoleEntity): Either<AddStageError, TrackStageEntity>
    fun addStage(actor: Actor, idOrSlug: String, roleIdOrName: String): Either<AddStageError, TrackStageEntity>

    /**
     * The stages after the removed one move up by one position.
     */
    fun removeStage(actor: Actor, stage: TrackStageEntity): Either<RemoveStageError, Unit>
    fun removeStage(actor: Actor, idOrSlug: String, roleIdOrName: String): Either<RemoveStageError, Unit>

    /**
     * Positions start at 0; the stages in between shift by one to make room.
     */
    fun moveStage(actor: Actor, stage: TrackStageEntity, position: Int): Either<MoveStageError, Unit>
    fun moveStage(actor: Actor, idOrSlug: String, roleIdOrName: String, position: Int): Either<MoveStageError, Unit>

    fun findById(id: UUID): TrackEntity?
    fun findByIdOrSlug(value: String): TrackEntity?

    fun list(where: (() -> Op<Boolean>)? = null, orderBy: Set<Pair<Expression<*>, SortOrder>> = emptySet(), limit: Int = 20): SizedIterable<TrackEntity>

    /**
     * InvalidSlug covers a blank slug, one with whitespace, and one another track already has.
     */
    sealed interface CreateTrackError {
        object Cancelled : CreateTrackError, EventCancelledError
        object InvalidSlug : CreateTrackError
        data class Unexpected(val throwable: Throwable) : CreateTrackError
    }

    sealed interface DeleteTrackError {
        object Cancelled : DeleteTrackError, EventCancelledError
        object EntityNotFound : DeleteTrackError
        data class Unexpected(val throwable: Throwable) : DeleteTrackError
    }

    sealed interface SetSlugError {
        object Cancelled : SetSlugError, EventCancelledError
        object EntityNotFound : SetSlugError
        object SlugAlreadySet : SetSlugError
        object InvalidSlug : SetSlugError
        data class Unexpected(val throwable: Throwable) : SetSlugError
    }

    /**
     * EntityNotFound names the track (or stage) and RoleNotFound the role.
     */
    sealed interface AddStageError {
        object Cancelled : AddStageError, EventCancelledError
        object EntityNotFound : AddStageError
        object RoleNotFound : AddStageError
        object RoleAlreadyInTrack : AddStageError
        data class Unexpected(val throwable: Throwable) : AddStageError
    }

    sealed interface RemoveStageError {
        object Cancelled : RemoveStageError, EventCancelledError
        object EntityNotFound : RemoveStageError
        object RoleNotFound : RemoveStageError
        object RoleNotInTrack : RemoveStageError
        data class Unexpected(val throwable: Throwable) : RemoveStageError
    }

    sealed interface MoveStageError {
        object Cancelled : MoveStageError, EventCancelledError
        object EntityNotFound : MoveStageError
        object RoleNotFound : MoveStageError
        object RoleNotInTrack : MoveStageError
        object InvalidPosition : MoveStageError
        object PositionAlreadySet : MoveStageError
        data class Unexpected(val throwable: Throwable) : MoveStageError
    }
}
