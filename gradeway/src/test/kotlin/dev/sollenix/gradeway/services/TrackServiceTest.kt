/*
 * Stages keep their order, players are promoted and demoted along a track, and a
 * cancelled role change inside a move undoes the whole move.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import arrow.core.getOrElse
import dev.sollenix.gradeway.TestGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.database.models.player.DatabasePlayerEntity
import dev.sollenix.gradeway.database.models.track.DatabaseTrackEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.events.player.PlayerRoleAddEvent
import dev.sollenix.gradeway.managers.subscribe
import dev.sollenix.gradeway.services.TrackService.AddStageError
import dev.sollenix.gradeway.services.TrackService.MoveStageError
import dev.sollenix.gradeway.services.track.PlayerTrackService.DemotePlayerError
import dev.sollenix.gradeway.services.track.PlayerTrackService.PromotePlayerError
import dev.sollenix.gradeway.withGradeway
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.fail
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

private val A = Actor.System

/**
 * Unwraps a Right or fails the test with the Left value in the message.
 */
private fun <L, R> Either<L, R>.ok(): R = getOrElse { fail("expected Right, got $it") }

private fun TestGradeway.role(name: String): RoleEntity = gradeway.roles.create(A, name) { weight = 0 }.ok()

private fun TestGradeway.player(name: String): PlayerEntity = gradeway.players.create(A, UUID.randomUUID(), name).ok()

class TrackServiceTest {
    @Test
    fun `stages keep their order through add, move and remove`() = withGradeway { t ->
        val tracks = t.gradeway.tracks
        val track = tracks.create(A, "staff").ok()
        // Stages are appended in call order, giving a, b and c at positions 0, 1 and 2.
        listOf("a", "b", "c").forEach { tracks.addStage(A, track, t.role(it)).ok() }
        // The string overload finds the track and the role from their text; adding a role that is
        // already on the track is refused.
        assertEquals(AddStageError.RoleAlreadyInTrack, tracks.addStage(A, "staff", "a").leftOrNull())
        // Moving c to position 0 shifts the others down, giving c, a, b.
        tracks.moveStage(A, "staff", "c", 0).ok()
        // With three stages the valid positions are 0 to 2, so 3 is refused.
        assertEquals(MoveStageError.InvalidPosition, tracks.moveStage(A, "staff", "c", 3).leftOrNull())
        // Removing a leaves c and b, whose positions close the gap to 0 and 1, as read straight
        // from the database below.
        tracks.removeStage(A, "staff", "a").ok()
        val stages = transaction(t.gradeway.database) { DatabaseTrackEntity.findById(track.id.value)!!.stages.map { it.role.name to it.position } }
        assertEquals(listOf("c" to 0, "b" to 1), stages)
        // After the slug change the track is deleted under its new slug, and a lookup by that slug
        // then finds nothing.
        tracks.setSlug(A, track, "mods").ok()
        tracks.delete(A, "mods").ok()
        assertNull(tracks.findByIdOrSlug("mods"))
    }

    @Test
    fun `players move along a track and a cancelled role change undoes the move`() = withGradeway { t ->
        val tracks = t.gradeway.tracks
        val track = tracks.create(A, "ranks").ok()
        tracks.addStage(A, track, t.role("guest")).ok()
        tracks.addStage(A, track, t.role("member")).ok()
        val alice = t.player("alice")
        // Reads the player's role names from the database inside a transaction of its own.
        fun roles() = transaction(t.gradeway.database) { DatabasePlayerEntity.findById(alice.id.value)!!.roles.map { it.role.name } }
        fun current(player: PlayerEntity, track: TrackEntity) = transaction(t.gradeway.database) { tracks.findCurrentStage(player, track)?.role?.name }

        // alice holds no role of the track yet, so there is no stage to demote from.
        assertEquals(DemotePlayerError.NotOnTrack, tracks.demote(A, alice, track).leftOrNull())
        tracks.promote(A, alice, track).ok()
        assertEquals("guest", current(alice, track), "a player on no stage gets the first")

        // Cancelling every role-add event makes the step from guest to member fail at the point
        // where member would be added.
        t.gradeway.events.subscribe<PlayerRoleAddEvent>(this) { it.result = Event.CancelledResult.Cancel }
        assertEquals(PromotePlayerError.Cancelled, tracks.promote(A, alice, track).leftOrNull())
        t.gradeway.events.unsubscribeAll(this)
        assertEquals(listOf("guest"), roles(), "the removal of the old stage's role was rolled back")

        // The same promotion through the string overload, which finds the player by name and the
        // track by slug.
        tracks.promote(A, "alice", "ranks").ok()
        // The move replaces guest with member rather than adding member alongside it.
        assertEquals(listOf("member"), roles())
        // member is the last stage, so promoting again is refused, and demoting afterwards brings
        // back guest, the first stage.
        assertEquals(PromotePlayerError.AlreadyAtLastStage, tracks.promote(A, alice, track).leftOrNull())
        tracks.demote(A, alice, track).ok()
        assertEquals(DemotePlayerError.AlreadyAtFirstStage, tracks.demote(A, alice, track).leftOrNull())
        assertEquals(listOf("guest"), roles())
    }
}
