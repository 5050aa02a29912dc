/*
 * The database-backed TrackService: tracks and their stages (one role each, at positions 0, 1, …
 * with no gaps), and the moves of players along them. A promotion or demotion takes the current
 * stage's role off the player and gives the neighbouring stage's role in one transaction, firing
 * the role events of both changes; a cancelled role change throws StageChangeCancelledException
 * inside the transaction, which rolls the whole move back and answers Cancelled.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import arrow.core.raise.Raise
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.AuditRecorder
import dev.sollenix.gradeway.audit.audited
import dev.sollenix.gradeway.database.models.player.DatabasePlayerEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerRoleEntity
import dev.sollenix.gradeway.database.models.player.PlayerRolesTable
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.track.DatabaseTrackEntity
import dev.sollenix.gradeway.database.models.track.DatabaseTrackStageEntity
import dev.sollenix.gradeway.database.models.track.TracksTable
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.entity.track.TrackStageEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.fireCancellable
import dev.sollenix.gradeway.events.player.PlayerRoleAddEvent
import dev.sollenix.gradeway.events.player.PlayerRoleAddedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleRemoveEvent
import dev.sollenix.gradeway.events.player.PlayerRoleRemovedEvent
import dev.sollenix.gradeway.events.track.PlayerDemoteEvent
import dev.sollenix.gradeway.events.track.PlayerDemotedEvent
import dev.sollenix.gradeway.events.track.PlayerPromoteEvent
import dev.sollenix.gradeway.events.track.PlayerPromotedEvent
import dev.sollenix.gradeway.events.track.TrackCreateEvent
import dev.sollenix.gradeway.events.track.TrackCreatedEvent
import dev.sollenix.gradeway.events.track.TrackDeleteEvent
import dev.sollenix.gradeway.events.track.TrackDeletedEvent
import dev.sollenix.gradeway.events.track.TrackSlugChangeEvent
import dev.sollenix.gradeway.events.track.TrackSlugChangedEvent
import dev.sollenix.gradeway.events.track.TrackStageAddEvent
import dev.sollenix.gradeway.events.track.TrackStageAddedEvent
import dev.sollenix.gradeway.events.track.TrackStageMoveEvent
import dev.sollenix.gradeway.events.track.TrackStageMovedEvent
import dev.sollenix.gradeway.events.track.TrackStageRemoveEvent
import dev.sollenix.gradeway.events.track.TrackStageRemovedEvent
import dev.sollenix.gradeway.services.TrackService.*
import dev.sollenix.gradeway.services.track.PlayerTrackService.DemotePlayerError
import dev.sollenix.gradeway.services.track.PlayerTrackService.PromotePlayerError
import dev.sollenix.gradeway.spec.TrackCreateSpec
import java.util.UUID
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.lowerCase
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Writes on tracks and stages go through gradeway.mutation; moves of players go through
 * gradeway.audited and transact; plain lookups go through read. Each public overload only builds
 * finder lambdas and hands them to one private overload, so entity-based and string-based calls
 * share the same checks.
 */
public class CommonTrackService(private val gradeway: CommonGradeway<*>) : TrackService {
    /**
     * Runs the block inside a transaction on gradeway.database, which the Exposed DAO calls in the
     * lookups below need.
     */
    private fun <T> read(block: () -> T): T = transaction(gradeway.database) { block() }

    /**
     * If the string reads as a UUID, a track with that id is tried first. When it is not a UUID,
     * or no track has that id, it falls back to a slug match that ignores case, so "Staff" finds
     * the track with slug "staff".
     */
    private fun track(idOrSlug: String): DatabaseTrackEntity? =
        idOrSlug.toUuidOrNull()?.let { DatabaseTrackEntity.findById(it) }
            ?: DatabaseTrackEntity.find { TracksTable.slug.lowerCase() eq idOrSlug.lowercase() }.firstOrNull()

    /**
     * These return lambdas rather than results, so the lookup runs only when the private overload
     * invokes it; reloading by id replaces the entity the caller passed with the current row.
     */
    private fun track(entity: TrackEntity): () -> DatabaseTrackEntity? = { DatabaseTrackEntity.findById(entity.id.value) }
    private fun trackOf(idOrSlug: String): () -> DatabaseTrackEntity? = { track(idOrSlug) }
    private fun role(entity: RoleEntity): () -> RoleEntity? = { DatabaseRoleEntity.findById(entity.id.value) }
    private fun roleOf(idOrName: String): () -> RoleEntity? = { findRole(idOrName) }

    override fun create(actor: Actor, slug: String, builder: TrackCreateSpec.() -> Unit): Either<CreateTrackError, TrackEntity> {
        // The builder runs after the slug is passed to the spec, so it may replace the slug; every
        // later step reads spec.slug.
        val spec = TrackCreateSpec(slug).apply(builder)
        return gradeway.mutation(actor, CreateTrackError.Cancelled, CreateTrackError::Unexpected, {
            // track() matches by id or by slug ignoring case, so "Staff" is refused when "staff"
            // exists, and so is a slug that equals an existing track's UUID.
            if (!isValidToken(spec.slug) || track(spec.slug) != null) raise(CreateTrackError.InvalidSlug)
        }, { TrackCreateEvent(actor, spec) }) {
            DatabaseTrackEntity.new {
                this.slug = spec.slug
                createdAt = gradeway.now()
                // Both timestamps get the same instant, so a new track shows no later update.
                updatedAt = createdAt
            }.also {
                // created and emit are calls on the AuditRecorder that mutation supplies as the
                // receiver of this block.
                created(it)
                emit(TrackCreatedEvent(actor, it.id.value, it.slug))
            }
        }
    }

    override fun delete(actor: Actor, entity: TrackEntity) = delete(actor, track(entity))
    override fun delete(actor: Actor, idOrSlug: String) = delete(actor, trackOf(idOrSlug))

    private fun delete(actor: Actor, find: () -> DatabaseTrackEntity?): Either<DeleteTrackError, Unit> =
        gradeway.mutation(actor, DeleteTrackError.Cancelled, DeleteTrackError::Unexpected, {
            // The track found here is the value passed both to the event factory (as it) and to
            // the body (as track).
            find() ?: raise(DeleteTrackError.EntityNotFound)
        }, { TrackDeleteEvent(actor, it) }) { track ->
            emit(TrackDeletedEvent(actor, track.id.value, track.slug))
            deleted(track)
            track.delete()
        }

    override fun setSlug(actor: Actor, entity: TrackEntity, slug: String) = setSlug(actor, track(entity), slug)
    override fun setSlug(actor: Actor, idOrSlug: String, slug: String) = setSlug(actor, trackOf(idOrSlug), slug)

    private fun setSlug(actor: Actor, find: () -> DatabaseTrackEntity?, slug: String): Either<SetSlugError, Unit> =
        gradeway.mutation(actor, SetSlugError.Cancelled, SetSlugError::Unexpected, {
            val track = find() ?: raise(SetSlugError.EntityNotFound)
            // This comparison is case-sensitive, so renaming "staff" to "Staff" passes here, and
            // the next check allows it because the slug match finds this same track.
            if (track.slug == slug) raise(SetSlugError.SlugAlreadySet)
            // A slug that another track already has, compared ignoring case, is refused; a match
            // on this track itself is not.
            if (!isValidToken(slug) || track(slug)?.let { it.id != track.id } == true) raise(SetSlugError.InvalidSlug)
            track
        }, { TrackSlugChangeEvent(actor, it, slug) }) { track ->
            emit(TrackSlugChangedEvent(actor, track.id.value, track.slug, slug))
            update(track) { it.slug = slug; it.updatedAt = gradeway.now() }
        }

    override fun addStage(actor: Actor, entity: TrackEntity, role: RoleEntity) = addStage(actor, track(entity), role(role))
    override fun addStage(actor: Actor, idOrSlug: String, roleIdOrName: String) = addStage(actor, trackOf(idOrSlug), roleOf(roleIdOrName))

    private fun addStage(actor: Actor, findTrack: () -> DatabaseTrackEntity?, findRole: () -> RoleEntity?): Either<AddStageError, TrackStageEntity> =
        gradeway.mutation(actor, AddStageError.Cancelled, AddStageError::Unexpected, {
            val track = findTrack() ?: raise(AddStageError.EntityNotFound)
            val role = findRole() ?: raise(AddStageError.RoleNotFound)
            val stages = track.stages.toList()
            // A role appears at most once per track, which keeps the role-to-stage lookup in
            // stageOf unambiguous.
            if (stages.any { it.roleId == role.id }) raise(AddStageError.RoleAlreadyInTrack)
            // The current stage count becomes the new stage's position: with stages at 0, 1, 2 the
            // new one gets 3, which keeps positions free of gaps.
            Triple(track, role, stages.size)
        }, { (track, role) -> TrackStageAddEvent(actor, track, role) }) { (track, role, size) ->
            val stage = DatabaseTrackStageEntity.new {
                trackId = track.id
                roleId = role.id
                position = size
            }
            created(stage)
            emit(TrackStageAddedEvent(actor, track.id.value, stage.id.value, role.id.value, stage.position))
            stage
        }

    /** Finds the stage of [findRole]'s role on [findTrack]'s track, or raises the matching error. */
    private fun <E> Raise<E>.stageOf(
        findTrack: () -> DatabaseTrackEntity?,
        findRole: () -> RoleEntity?,
        notFound: E,
        roleNotFound: E,
        notInTrack: E,
    ): DatabaseTrackStageEntity {
        // The checks run in order, track, then role, then membership, so a missing track is
        // reported even when the role is also missing.
        val track = findTrack() ?: raise(notFound)
        val role = findRole() ?: raise(roleNotFound)
        return track.stages.firstOrNull { it.roleId == role.id } ?: raise(notInTrack)
    }

    /**
     * Reloads the stage by id inside the validation block and raises EntityNotFound if it no
     * longer exists.
     */
    override fun removeStage(actor: Actor, stage: TrackStageEntity) =
        removeStage(actor) { DatabaseTrackStageEntity.findById(stage.id.value) ?: raise(RemoveStageError.EntityNotFound) }

    override fun removeStage(actor: Actor, idOrSlug: String, roleIdOrName: String) = removeStage(actor) {
        stageOf(trackOf(idOrSlug), roleOf(roleIdOrName), RemoveStageError.EntityNotFound, RemoveStageError.RoleNotFound, RemoveStageError.RoleNotInTrack)
    }

    private fun removeStage(actor: Actor, locate: Raise<RemoveStageError>.() -> DatabaseTrackStageEntity): Either<RemoveStageError, Unit> =
        gradeway.mutation(actor, RemoveStageError.Cancelled, RemoveStageError::Unexpected, locate, { TrackStageRemoveEvent(actor, it) }) { stage ->
            val rest = stage.track.stages.filter { it.id != stage.id }
            // rest is gathered before the delete, then reorder closes the gap: stages at 0, 1, 2,
            // 3 with 1 removed become 0, 1, 2, and only the two stages that moved are audited.
            deleted(stage)
            stage.delete()
            reorder(this, rest)
            emit(TrackStageRemovedEvent(actor, stage.trackId.value, stage.id.value, stage.roleId.value))
        }

    override fun moveStage(actor: Actor, stage: TrackStageEntity, position: Int) =
        moveStage(actor, position) { DatabaseTrackStageEntity.findById(stage.id.value) ?: raise(MoveStageError.EntityNotFound) }

    override fun moveStage(actor: Actor, idOrSlug: String, roleIdOrName: String, position: Int) = moveStage(actor, position) {
        stageOf(trackOf(idOrSlug), roleOf(roleIdOrName), MoveStageError.EntityNotFound, MoveStageError.RoleNotFound, MoveStageError.RoleNotInTrack)
    }

    private fun moveStage(actor: Actor, position: Int, locate: Raise<MoveStageError>.() -> DatabaseTrackStageEntity): Either<MoveStageError, Unit> =
        gradeway.mutation(actor, MoveStageError.Cancelled, MoveStageError::Unexpected, {
            val stage = locate()
            val rest = stage.track.stages.filter { it.id != stage.id }.toMutableList()
            // rest leaves out the moved stage, so with four stages the valid targets are 0 to 3.
            if (position !in 0..rest.size) raise(MoveStageError.InvalidPosition)
            // Moving a stage to its own position is refused, so no event fires for a move that
            // would change nothing.
            if (stage.position == position) raise(MoveStageError.PositionAlreadySet)
            stage to rest
        }, { (stage) -> TrackStageMoveEvent(actor, stage, position) }) { (stage, rest) ->
            val from = stage.position
            // Inserting the stage into the others at the target index and renumbering gives the
            // move: A0 B1 C2 D3 with A to 2 gives B C A D, so B0 C1 A2 D3, and D is not touched.
            rest.add(position, stage)
            reorder(this, rest)
            emit(TrackStageMovedEvent(actor, stage.trackId.value, stage.id.value, from, position))
        }

    /** Gives [stages] the positions 0, 1, … in their order, auditing each stage that moves. */
    private fun reorder(audit: AuditRecorder, stages: List<DatabaseTrackStageEntity>) = stages.forEachIndexed { index, stage ->
        if (stage.position != index) audit.update(stage) { it.position = index }
    }

    /**
     * Each lookup runs in its own read transaction; list goes through gradeway.list with the same
     * filter, order and limit.
     */
    override fun findById(id: UUID): TrackEntity? = read { DatabaseTrackEntity.findById(id) }
    override fun findByIdOrSlug(value: String): TrackEntity? = read { track(value) }
    override fun list(where: (() -> Op<Boolean>)?, orderBy: Set<Pair<Expression<*>, SortOrder>>, limit: Int): SizedIterable<TrackEntity> =
        gradeway.list(DatabaseTrackEntity, where, orderBy, limit)

    // Players on tracks.

    /** The highest-positioned of [stages] whose role the player holds actively. */
    private fun currentStage(player: PlayerEntity, stages: List<DatabaseTrackStageEntity>): DatabaseTrackStageEntity? {
        val now = gradeway.now()
        // Only roles active at the current instant count, so a role the player holds but that is
        // inactive does not place them on a stage.
        val held = player.roles.filter { it.isActiveAt(now) }.map { it.roleId }.toSet()
        // When the player holds several stages' roles, the last matching stage in the list wins,
        // for example the stage at index 2 over the one at index 0.
        return stages.lastOrNull { it.roleId in held }
    }

    /** The stage [offset] places after the current one; with no current stage, "next" is the first. */
    private fun stageAt(player: PlayerEntity, trackId: UUID, offset: Int): TrackStageEntity? = read {
        val track = DatabaseTrackEntity.findById(trackId)
        val entity = DatabasePlayerEntity.findById(player.id.value)
        // A missing track or player gives null rather than an error.
        if (track == null || entity == null) return@read null
        val stages = track.stages.toList()
        val current = currentStage(entity, stages)?.let(stages::indexOf)
        // A current stage at index 2 of three with offset 1 looks up index 3 and gives null. With
        // no current stage, only offset 1 yields a stage (the first); offsets 0 and -1 give null.
        if (current != null) stages.getOrNull(current + offset) else stages.firstOrNull()?.takeIf { offset == 1 }
    }

    override fun findCurrentStage(player: PlayerEntity, track: TrackEntity) = stageAt(player, track.id.value, 0)
    override fun findCurrentStage(player: PlayerEntity, trackId: UUID) = stageAt(player, trackId, 0)
    override fun findNextStage(player: PlayerEntity, track: TrackEntity) = stageAt(player, track.id.value, 1)
    override fun findNextStage(player: PlayerEntity, trackId: UUID) = stageAt(player, trackId, 1)
    override fun findPreviousStage(player: PlayerEntity, track: TrackEntity) = stageAt(player, track.id.value, -1)
    override fun findPreviousStage(player: PlayerEntity, trackId: UUID) = stageAt(player, trackId, -1)

    private fun player(entity: PlayerEntity): () -> PlayerEntity? = { DatabasePlayerEntity.findById(entity.id.value) }
    private fun playerOf(idOrName: String): () -> PlayerEntity? = { findPlayer(idOrName) }
    private fun trackById(id: UUID): () -> DatabaseTrackEntity? = { DatabaseTrackEntity.findById(id) }

    override fun promote(actor: Actor, player: PlayerEntity, track: TrackEntity) = promote(actor, player(player), track(track))
    override fun promote(actor: Actor, player: PlayerEntity, trackId: UUID) = promote(actor, player(player), trackById(trackId))
    override fun promote(actor: Actor, playerIdOrName: String, trackIdOrSlug: String) = promote(actor, playerOf(playerIdOrName), trackOf(trackIdOrSlug))

    /**
     * Any exception thrown inside transact is mapped to an error: StageChangeCancelledException,
     * thrown by fireOrThrow, becomes Cancelled and anything else becomes Unexpected.
     */
    private fun promote(actor: Actor, findPlayer: () -> PlayerEntity?, findTrack: () -> DatabaseTrackEntity?): Either<PromotePlayerError, Unit> =
        gradeway.audited(actor) { audit ->
            val event = transact(gradeway, { if (it is StageChangeCancelledException) PromotePlayerError.Cancelled else PromotePlayerError.Unexpected(it) }) {
                val player = findPlayer() ?: raise(PromotePlayerError.EntityNotFound)
                val track = findTrack() ?: raise(PromotePlayerError.TrackNotFound)
                val stages = track.stages.toList()
                // An empty track is reported here, while demote reaches NotOnTrack instead,
                // because currentStage finds nothing in an empty list.
                if (stages.isEmpty()) raise(PromotePlayerError.TrackEmpty)
                val current = currentStage(player, stages)
                // A player on no stage is placed on the first stage and loses no role; otherwise
                // the next index is taken, and a player past the last stage raises
                // AlreadyAtLastStage.
                val next = if (current == null) stages.first() else stages.getOrNull(stages.indexOf(current) + 1) ?: raise(PromotePlayerError.AlreadyAtLastStage)
                // The promote event fires before any role is touched, so cancelling it changes
                // nothing.
                fireCancellable(gradeway, PlayerPromoteEvent(actor, player, track, current?.role, next.role), PromotePlayerError.Cancelled)
                changeRole(actor, audit, player, current?.role, next.role)
                // The PlayerPromotedEvent is the block's result and is emitted after the
                // transaction block.
                PlayerPromotedEvent(actor, player.id.value, track.id.value, current?.roleId?.value, next.roleId.value)
            }
            audit.emit(event)
        }

    override fun demote(actor: Actor, player: PlayerEntity, track: TrackEntity) = demote(actor, player(player), track(track))
    override fun demote(actor: Actor, player: PlayerEntity, trackId: UUID) = demote(actor, player(player), trackById(trackId))
    override fun demote(actor: Actor, playerIdOrName: String, trackIdOrSlug: String) = demote(actor, playerOf(playerIdOrName), trackOf(trackIdOrSlug))

    private fun demote(actor: Actor, findPlayer: () -> PlayerEntity?, findTrack: () -> DatabaseTrackEntity?): Either<DemotePlayerError, Unit> =
        gradeway.audited(actor) { audit ->
            val event = transact(gradeway, { if (it is StageChangeCancelledException) DemotePlayerError.Cancelled else DemotePlayerError.Unexpected(it) }) {
                val player = findPlayer() ?: raise(DemotePlayerError.EntityNotFound)
                val track = findTrack() ?: raise(DemotePlayerError.TrackNotFound)
                val stages = track.stages.toList()
                val current = currentStage(player, stages) ?: raise(DemotePlayerError.NotOnTrack)
                val index = stages.indexOf(current)
                // A player on the first stage cannot be demoted off the track; index 0 raises
                // instead.
                if (index == 0) raise(DemotePlayerError.AlreadyAtFirstStage)
                val previous = stages[index - 1]
                // As in promote, the cancellable demote event fires before either role change.
                fireCancellable(gradeway, PlayerDemoteEvent(actor, player, track, current.role, previous.role), DemotePlayerError.Cancelled)
                changeRole(actor, audit, player, current.role, previous.role)
                PlayerDemotedEvent(actor, player.id.value, track.id.value, current.roleId.value, previous.roleId.value)
            }
            audit.emit(event)
        }

    /**
     * Takes [from] off the player (clearing it as the primary role) and gives [to] (clearing a
     * pause or an end it may still carry), firing PlayerRoleRemoveEvent and PlayerRoleAddEvent
     * first. A cancelled one throws StageChangeCancelledException, so the transaction, and with it
     * the whole move, rolls back.
     */
    private fun changeRole(actor: Actor, audit: AuditRecorder, player: PlayerEntity, from: RoleEntity?, to: RoleEntity) {
        // from is null only when promote places a player on the first stage, and then no role is
        // taken off.
        if (from != null) {
            fireOrThrow(PlayerRoleRemoveEvent(actor, player, from))
            // The player's role row is dropped only if playerRole finds one.
            playerRole(player, from)?.let { audit.drop(gradeway, actor, it) }
            audit.emit(PlayerRoleRemovedEvent(actor, player.id.value, from.id.value))
        }
        fireOrThrow(PlayerRoleAddEvent(actor, player, to, null))
        // If the player already holds the target role, for example paused or ended, that row is
        // reused instead of inserting a duplicate.
        val held = playerRole(player, to)
        if (held == null) {
            // The player-role row is keyed by the pair of player id and role id.
            val id = CompositeID { it[PlayerRolesTable.playerId] = player.id; it[PlayerRolesTable.roleId] = to.id }
            audit.created(DatabasePlayerRoleEntity.new(id) { createdAt = gradeway.now(); updatedAt = createdAt })
        } else {
            audit.update(held) { it.untilAt = null; it.pausedAt = null }
        }
        audit.emit(PlayerRoleAddedEvent(actor, player.id.value, to.id.value, null))
    }

    /**
     * Fires through gradeway.events and then reads the result the listeners left on the event.
     */
    private fun fireOrThrow(event: Event<Event.CancelledResult>) {
        gradeway.events.fire(event)
        // changeRole has no Raise context, so a cancellation leaves it as an exception, which
        // transact turns into Cancelled.
        if (event.result == Event.CancelledResult.Cancel) throw StageChangeCancelledException()
    }
}
