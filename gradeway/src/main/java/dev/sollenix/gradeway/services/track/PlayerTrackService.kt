/*
 * Declares how players move along tracks: promote and demote, and the lookups of a player's
 * current, next and previous stage that back TrackReference. A move takes an Actor and returns an
 * Either with a sealed error family on the left; the lookups return a nullable stage.
 */
package dev.sollenix.gradeway.services.track

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.entity.track.TrackStageEntity
import dev.sollenix.gradeway.event.EventCancelledError
import java.util.UUID

interface PlayerTrackService {
    /**
     * The player leaves the current stage's role and gets the next stage's role in one change; a
     * player on no stage of the track gets the first stage. If either role change is cancelled,
     * the whole move is rolled back and fails with Cancelled.
     */
    fun promote(actor: Actor, player: PlayerEntity, track: TrackEntity): Either<PromotePlayerError, Unit>
    fun promote(actor: Actor, player: PlayerEntity, trackId: UUID): Either<PromotePlayerError, Unit>
    fun promote(actor: Actor, playerIdOrName: String, trackIdOrSlug: String): Either<PromotePlayerError, Unit>

    /**
     * The player leaves the current stage's role and gets the previous stage's role. A player on
     * the first stage cannot be demoted off the track.
     */
    fun demote(actor: Actor, player: PlayerEntity, track: TrackEntity): Either<DemotePlayerError, Unit>
    fun demote(actor: Actor, player: PlayerEntity, trackId: UUID): Either<DemotePlayerError, Unit>
    fun demote(actor: Actor, playerIdOrName: String, trackIdOrSlug: String): Either<DemotePlayerError, Unit>

    /**
     * The current stage is the highest-positioned stage whose role the player holds actively (not
     * paused, not expired); null when there is none.
     */
    fun findCurrentStage(player: PlayerEntity, track: TrackEntity): TrackStageEntity?
    fun findCurrentStage(player: PlayerEntity, trackId: UUID): TrackStageEntity?

    /**
     * With no current stage, the next stage is the first one and there is no previous stage.
     */
    fun findNextStage(player: PlayerEntity, track: TrackEntity): TrackStageEntity?
    fun findNextStage(player: PlayerEntity, trackId: UUID): TrackStageEntity?
    fun findPreviousStage(player: PlayerEntity, track: TrackEntity): TrackStageEntity?
    fun findPreviousStage(player: PlayerEntity, trackId: UUID): TrackStageEntity?

    /**
     * EntityNotFound names the player and TrackNotFound the track.
     */
    sealed interface PromotePlayerError {
        object Cancelled : PromotePlayerError, EventCancelledError
        object EntityNotFound : PromotePlayerError
        object TrackNotFound : PromotePlayerError
        object TrackEmpty : PromotePlayerError
        object AlreadyAtLastStage : PromotePlayerError
        data class Unexpected(val throwable: Throwable) : PromotePlayerError
    }

    sealed interface DemotePlayerError {
        object Cancelled : DemotePlayerError, EventCancelledError
        object EntityNotFound : DemotePlayerError
        object TrackNotFound : DemotePlayerError
        object NotOnTrack : DemotePlayerError
        object AlreadyAtFirstStage : DemotePlayerError
        data class Unexpected(val throwable: Throwable) : DemotePlayerError
    }
}
