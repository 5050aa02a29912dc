/*
 * Declares a holder's position on tracks. promote and demote move it between stages on behalf of
 * an Actor, and the find methods read its current, next or previous stage. Each is overloaded to
 * take a track id or a track entity.
 */
package dev.sollenix.gradeway.reference

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.entity.track.TrackStageEntity
import dev.sollenix.gradeway.services.track.PlayerTrackService
import java.util.UUID

interface TrackReference {
    fun promote(actor: Actor, trackId: UUID): Either<PlayerTrackService.PromotePlayerError, Unit>
    fun promote(actor: Actor, track: TrackEntity): Either<PlayerTrackService.PromotePlayerError, Unit>
    fun demote(actor: Actor, trackId: UUID): Either<PlayerTrackService.DemotePlayerError, Unit>
    fun demote(actor: Actor, track: TrackEntity): Either<PlayerTrackService.DemotePlayerError, Unit>
    fun findCurrentStage(trackId: UUID): TrackStageEntity?
    fun findCurrentStage(track: TrackEntity): TrackStageEntity?
    fun findNextStage(trackId: UUID): TrackStageEntity?
    fun findNextStage(track: TrackEntity): TrackStageEntity?
    fun findPreviousStage(trackId: UUID): TrackStageEntity?
    fun findPreviousStage(track: TrackEntity): TrackStageEntity?
    fun isOnTrack(trackId: UUID): Boolean = findCurrentStage(trackId) != null
    fun isOnTrack(track: TrackEntity) = findCurrentStage(track) != null
}
