/*
 * The database-backed PlayerService: players keyed by their Minecraft UUID, and their role
 * assignments. An assignment is active while it is not paused and not past its untilAt; pausing
 * keeps the row, resuming moves untilAt on by the time spent paused, and the expiry sweep deletes
 * what ran out. Taking a role away also clears it as the primary role.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import arrow.core.getOrElse
import arrow.core.raise.Raise
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.AuditRecorder
import dev.sollenix.gradeway.audit.audited
import dev.sollenix.gradeway.database.models.player.DatabasePlayerEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerRoleEntity
import dev.sollenix.gradeway.database.models.player.PlayerRolesTable
import dev.sollenix.gradeway.database.models.player.PlayersTable
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.RolesTable
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.player.PlayerRoleEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.events.player.PlayerCreateEvent
import dev.sollenix.gradeway.events.player.PlayerCreatedEvent
import dev.sollenix.gradeway.events.player.PlayerDeleteEvent
import dev.sollenix.gradeway.events.player.PlayerDeletedEvent
import dev.sollenix.gradeway.events.player.PlayerPrimaryRoleChangeEvent
import dev.sollenix.gradeway.events.player.PlayerPrimaryRoleChangedEvent
import dev.sollenix.gradeway.events.player.PlayerRenameEvent
import dev.sollenix.gradeway.events.player.PlayerRenamedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleAddEvent
import dev.sollenix.gradeway.events.player.PlayerRoleAddedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleExpiredEvent
import dev.sollenix.gradeway.events.player.PlayerRoleExpiryChangeEvent
import dev.sollenix.gradeway.events.player.PlayerRoleExpiryChangedEvent
import dev.sollenix.gradeway.events.player.PlayerRolePauseEvent
import dev.sollenix.gradeway.events.player.PlayerRolePausedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleRemoveEvent
import dev.sollenix.gradeway.events.player.PlayerRoleRemovedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleResumeEvent
import dev.sollenix.gradeway.events.player.PlayerRoleResumedEvent
import dev.sollenix.gradeway.events.player.PlayerWeightChangeEvent
import dev.sollenix.gradeway.events.player.PlayerWeightChangedEvent
import dev.sollenix.gradeway.services.PlayerService.*
import dev.sollenix.gradeway.spec.PlayerCreateSpec
import java.time.Duration
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.isNull
import org.jetbrains.exposed.v1.core.lessEq
import org.jetbrains.exposed.v1.core.lowerCase
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Each public change funnels into a private method that runs gradeway.mutation in three stages: a
 * validation block that raises the operation's own typed error, a factory that builds the
 * pre-change event from the validated value, and a body with an AuditRecorder receiver that emits
 * the after-change event and records creates, updates and deletes. Many changes come as a pair of
 * overloads, one taking entities and one taking id-or-name strings; the pair differs only in the
 * lookup supplier passed down.
 */
public class CommonPlayerService(private val gradeway: CommonGradeway<*>) : PlayerService {
    /** A player's assignment of a role, resolved for one change. */
    private data class Held(val player: DatabasePlayerEntity, val role: DatabaseRoleEntity, val row: DatabasePlayerRoleEntity)

    /**
     * Lookups are returned as suppliers rather than run at once, so the database read happens only
     * when mutation invokes the validation block, not when the public method is called.
     */
    private fun player(entity: PlayerEntity): () -> DatabasePlayerEntity? = { DatabasePlayerEntity.findById(entity.id.value) }
    private fun playerOf(idOrName: String): () -> DatabasePlayerEntity? = { findPlayer(idOrName) }
    private fun role(entity: RoleEntity): () -> DatabaseRoleEntity? = { DatabaseRoleEntity.findById(entity.id.value) }
    private fun roleOf(idOrName: String): () -> DatabaseRoleEntity? = { findRole(idOrName) }

    override fun create(actor: Actor, id: UUID, name: String, builder: PlayerCreateSpec.() -> Unit): Either<CreatePlayerError, PlayerEntity> =
        gradeway.mutation(actor, CreatePlayerError.Cancelled, CreatePlayerError::Unexpected, {
            // From here on only the spec's id and name are used, so any values the builder sets
            // replace the arguments.
            val spec = PlayerCreateSpec(id, name).apply(builder)
            // The name is validated before the existence check, so a bad name on an existing id
            // reports InvalidName, not AlreadyExists.
            if (!isValidToken(spec.name)) raise(CreatePlayerError.InvalidName)
            // Only the id must be unique here; a second player may take an existing name, and
            // findPlayer then resolves that name to whichever player was updated most recently.
            if (DatabasePlayerEntity.findById(spec.id) != null) raise(CreatePlayerError.AlreadyExists)
            spec
        }, { PlayerCreateEvent(actor, it) }) { spec ->
            val player = DatabasePlayerEntity.new(spec.id) {
                this.name = spec.name
                weight = spec.weight
                createdAt = gradeway.now()
                // Copying createdAt gives both stamps the same instant, instead of calling now() a
                // second time.
                updatedAt = createdAt
            }
            // Recording the creation and emitting PlayerCreatedEvent before any default roles are
            // assigned keeps the player's events ahead of its role events in the audit.
            created(player)
            emit(PlayerCreatedEvent(actor, spec.id, spec.name, spec.weight))
            // Every role flagged isDefault is given with no expiry; each assign records its own
            // creation and PlayerRoleAddedEvent, and if no role is a default the player starts
            // with none.
            DatabaseRoleEntity.find { RolesTable.isDefault eq true }.forEach { assign(actor, player, it, null) }
            player
        }

    override fun delete(actor: Actor, entity: PlayerEntity) = delete(actor, player(entity))
    override fun delete(actor: Actor, idOrName: String) = delete(actor, playerOf(idOrName))

    private fun delete(actor: Actor, find: () -> DatabasePlayerEntity?): Either<DeletePlayerError, Unit> =
        gradeway.mutation(actor, DeletePlayerError.Cancelled, DeletePlayerError::Unexpected, {
            find() ?: raise(DeletePlayerError.EntityNotFound)
        }, { PlayerDeleteEvent(actor, it) }) { player ->
            emit(PlayerDeletedEvent(actor, player.id.value, player.name))
            deleted(player)
            player.delete()
        }

    override fun setName(actor: Actor, entity: PlayerEntity, name: String): Either<SetNameError, Boolean> =
        gradeway.mutation(actor, SetNameError.Cancelled, SetNameError::Unexpected, {
            val player = player(entity)() ?: raise(SetNameError.EntityNotFound)
            // This comparison is exact and case-sensitive, so "Steve" to "steve" counts as a
            // change; it is checked before the name is validated.
            if (player.name == name) raise(SetNameError.NameAlreadySet)
            if (!isValidToken(name)) raise(SetNameError.InvalidName)
            player
        }, { PlayerRenameEvent(actor, it, name) }) { player ->
            emit(PlayerRenamedEvent(actor, player.id.value, player.name, name))
            update(player) { it.name = name; it.updatedAt = gradeway.now() }
            true
        }

    override fun setWeight(actor: Actor, entity: PlayerEntity, weight: Int) = setWeight(actor, player(entity), weight)
    override fun setWeight(actor: Actor, idOrName: String, weight: Int) = setWeight(actor, playerOf(idOrName), weight)

    private fun setWeight(actor: Actor, find: () -> DatabasePlayerEntity?, weight: Int): Either<SetWeightError, Boolean> =
        gradeway.mutation(actor, SetWeightError.Cancelled, SetWeightError::Unexpected, {
            val player = find() ?: raise(SetWeightError.EntityNotFound)
            // If the new weight equals the stored one, the change is refused and no event is
            // built.
            if (player.weight == weight) raise(SetWeightError.WeightAlreadySet)
            player
        }, { PlayerWeightChangeEvent(actor, it, weight) }) { player ->
            emit(PlayerWeightChangedEvent(actor, player.id.value, player.weight, weight))
            update(player) { it.weight = weight; it.updatedAt = gradeway.now() }
            true
        }

    override fun setPrimaryRole(actor: Actor, entity: PlayerEntity, role: RoleEntity?) =
        setPrimaryRole(actor, player(entity), role?.let(::role))

    override fun setPrimaryRole(actor: Actor, idOrName: String, roleIdOrName: String?) =
        setPrimaryRole(actor, playerOf(idOrName), roleIdOrName?.let(::roleOf))

    private fun setPrimaryRole(actor: Actor, find: () -> DatabasePlayerEntity?, findRole: (() -> DatabaseRoleEntity?)?): Either<SetPrimaryRoleError, Unit> =
        gradeway.mutation(actor, SetPrimaryRoleError.Cancelled, SetPrimaryRoleError::Unexpected, {
            val player = find() ?: raise(SetPrimaryRoleError.EntityNotFound)
            // A null supplier means clearing the primary role, while a supplier that finds nothing
            // raises RoleNotFound; for example, a null roleIdOrName clears the role, but an
            // unknown name fails instead of clearing.
            val role = findRole?.let { it() ?: raise(SetPrimaryRoleError.RoleNotFound) }
            // Ids are compared, so clearing when no primary role is set (null equals null) also
            // raises PrimaryRoleAlreadySet.
            if (player.primaryRoleId?.value == role?.id?.value) raise(SetPrimaryRoleError.PrimaryRoleAlreadySet)
            // The role must be assigned to the player; playerRole ignores pausedAt, so a paused
            // assignment is accepted.
            if (role != null && playerRole(player, role) == null) raise(SetPrimaryRoleError.RoleNotAssigned)
            player to role
        }, { (player, role) -> PlayerPrimaryRoleChangeEvent(actor, player, role) }) { (player, role) ->
            emit(PlayerPrimaryRoleChangedEvent(actor, player.id.value, player.primaryRoleId?.value, role?.id?.value))
            update(player) { it.primaryRoleId = role?.id; it.updatedAt = gradeway.now() }
        }

    override fun addRole(actor: Actor, entity: PlayerEntity, role: RoleEntity, until: Instant?) = addRole(actor, player(entity), role(role), until)
    override fun addRole(actor: Actor, idOrName: String, roleIdOrName: String, until: Instant?) = addRole(actor, playerOf(idOrName), roleOf(roleIdOrName), until)

    private fun addRole(actor: Actor, find: () -> DatabasePlayerEntity?, findRole: () -> DatabaseRoleEntity?, until: Instant?): Either<AddRoleError, PlayerRoleEntity> =
        gradeway.mutation(actor, AddRoleError.Cancelled, AddRoleError::Unexpected, {
            val player = find() ?: raise(AddRoleError.EntityNotFound)
            val role = findRole() ?: raise(AddRoleError.RoleNotFound)
            // Any existing assignment blocks another, paused or not, because the row key is the
            // player and role pair.
            if (playerRole(player, role) != null) raise(AddRoleError.AlreadyHasRole)
            // A null until means the role never expires; an until equal to now is rejected because
            // isAfter is strict, matching the sweep, which treats untilAt <= now as expired.
            if (until != null && !until.isAfter(gradeway.now())) raise(AddRoleError.InvalidExpiry)
            player to role
        }, { (player, role) -> PlayerRoleAddEvent(actor, player, role, until) }) { (player, role) -> assign(actor, player, role, until) }

    override fun removeRole(actor: Actor, entity: PlayerEntity, role: RoleEntity) = removeRole(actor, player(entity), role(role))
    override fun removeRole(actor: Actor, idOrName: String, roleIdOrName: String) = removeRole(actor, playerOf(idOrName), roleOf(roleIdOrName))

    private fun removeRole(actor: Actor, find: () -> DatabasePlayerEntity?, findRole: () -> DatabaseRoleEntity?): Either<RemoveRoleError, Unit> =
        gradeway.mutation(actor, RemoveRoleError.Cancelled, RemoveRoleError::Unexpected, {
            // held resolves the player, then the role, then the assignment, raising the first of
            // the three errors that applies.
            held(find, findRole, RemoveRoleError.EntityNotFound, RemoveRoleError.RoleNotFound, RemoveRoleError.NotHasRole)
        }, { PlayerRoleRemoveEvent(actor, it.player, it.role) }) { held ->
            drop(gradeway, actor, held.row)
            emit(PlayerRoleRemovedEvent(actor, held.player.id.value, held.role.id.value))
        }

    override fun setRoleExpiry(actor: Actor, entity: PlayerEntity, role: RoleEntity, until: Instant) = setRoleExpiry(actor, player(entity), role(role), until)
    override fun setRoleExpiry(actor: Actor, idOrName: String, roleIdOrName: String, until: Instant) = setRoleExpiry(actor, playerOf(idOrName), roleOf(roleIdOrName), until)

    private fun setRoleExpiry(actor: Actor, find: () -> DatabasePlayerEntity?, findRole: () -> DatabaseRoleEntity?, until: Instant): Either<SetRoleExpiryError, Unit> =
        gradeway.mutation(actor, SetRoleExpiryError.Cancelled, SetRoleExpiryError::Unexpected, {
            // The assignment is resolved before the expiry is checked, so a missing player, role
            // or assignment takes precedence over InvalidExpiry; until is non-null, so this call
            // can give a permanent role an expiry but never make one permanent again.
            held(find, findRole, SetRoleExpiryError.EntityNotFound, SetRoleExpiryError.RoleNotFound, SetRoleExpiryError.NotHasRole)
                .also { if (!until.isAfter(gradeway.now())) raise(SetRoleExpiryError.InvalidExpiry) }
        }, { PlayerRoleExpiryChangeEvent(actor, it.player, it.role, until) }) { held ->
            emit(PlayerRoleExpiryChangedEvent(actor, held.player.id.value, held.role.id.value, held.row.untilAt, until))
            update(held.row) { it.untilAt = until }
        }

    override fun pauseRole(actor: Actor, entity: PlayerEntity, role: RoleEntity) = pauseRole(actor, player(entity), role(role))
    override fun pauseRole(actor: Actor, idOrName: String, roleIdOrName: String) = pauseRole(actor, playerOf(idOrName), roleOf(roleIdOrName))

    private fun pauseRole(actor: Actor, find: () -> DatabasePlayerEntity?, findRole: () -> DatabaseRoleEntity?): Either<PauseRoleError, Unit> {
        // The time is taken once, outside the mutation, so the pre-event, pausedAt and
        // PlayerRolePausedEvent all carry the same instant.
        val now = gradeway.now()
        return gradeway.mutation(actor, PauseRoleError.Cancelled, PauseRoleError::Unexpected, {
            // Pausing does not look at untilAt, so an assignment may be paused after its expiry
            // has already passed, if the sweep has not yet removed it.
            held(find, findRole, PauseRoleError.EntityNotFound, PauseRoleError.RoleNotFound, PauseRoleError.NotHasRole)
                .also { if (it.row.pausedAt != null) raise(PauseRoleError.AlreadyPaused) }
        }, { PlayerRolePauseEvent(actor, it.player, it.role, now) }) { held ->
            update(held.row) { it.pausedAt = now }
            emit(PlayerRolePausedEvent(actor, held.player.id.value, held.role.id.value, now))
        }
    }

    override fun resumeRole(actor: Actor, entity: PlayerEntity, role: RoleEntity) = resumeRole(actor, player(entity), role(role))
    override fun resumeRole(actor: Actor, idOrName: String, roleIdOrName: String) = resumeRole(actor, playerOf(idOrName), roleOf(roleIdOrName))

    private fun resumeRole(actor: Actor, find: () -> DatabasePlayerEntity?, findRole: () -> DatabaseRoleEntity?): Either<ResumeRoleError, Unit> =
        gradeway.mutation(actor, ResumeRoleError.Cancelled, ResumeRoleError::Unexpected, {
            held(find, findRole, ResumeRoleError.EntityNotFound, ResumeRoleError.RoleNotFound, ResumeRoleError.NotHasRole)
                .also { if (it.row.pausedAt == null) raise(ResumeRoleError.NotPaused) }
        }, { PlayerRoleResumeEvent(actor, it.player, it.role) }) { held ->
            update(held.row) {
                // The expiry moves on by the time spent paused: with untilAt 12:00, paused at
                // 10:00 and resumed at 11:30, 1h30 is added, giving 13:30. A null untilAt stays
                // null, and pausedAt is non-null here because NotPaused was raised otherwise.
                it.untilAt = it.untilAt?.plus(Duration.between(it.pausedAt, gradeway.now()))
                it.pausedAt = null
            }
            // The row is read after the update, so the event carries the shifted untilAt.
            emit(PlayerRoleResumedEvent(actor, held.player.id.value, held.role.id.value, held.row.untilAt))
        }

    /**
     * The sweep runs as Actor.System and cannot raise an error of its own (the type is Nothing),
     * but any failure of the audited call is turned into 0 by getOrElse.
     */
    override fun expireRoles(): Int = gradeway.audited<Nothing, Int>(Actor.System) { audit ->
        transaction(gradeway.database) {
            // Paused rows never match, however far past untilAt they are. A null untilAt never
            // satisfies lessEq in SQL, so permanent rows are left out and the !! below holds. The
            // matches are listed before any deletion, and the size returned is the number of rows
            // dropped.
            DatabasePlayerRoleEntity.find { PlayerRolesTable.pausedAt.isNull() and (PlayerRolesTable.untilAt lessEq gradeway.now()) }.toList().onEach {
                audit.emit(PlayerRoleExpiredEvent(Actor.System, it.playerId.value, it.roleId.value, it.untilAt!!))
                // drop also clears the primary role when the expired role was the primary one,
                // just as a manual removal does.
                audit.drop(gradeway, Actor.System, it)
            }.size
        }
    }.getOrElse { 0 }

    /**
     * Each read opens its own transaction, because findById and findPlayer must run inside one.
     */
    override fun findById(id: UUID): PlayerEntity? = transaction(gradeway.database) { DatabasePlayerEntity.findById(id) }
    override fun findByIdOrName(value: String): PlayerEntity? = transaction(gradeway.database) { findPlayer(value) }

    /**
     * Filtering, ordering and the limit are left entirely to gradeway.list for the player table.
     */
    override fun list(where: (() -> Op<Boolean>)?, orderBy: Set<Pair<Expression<*>, SortOrder>>, limit: Int): SizedIterable<PlayerEntity> =
        gradeway.list(DatabasePlayerEntity, where, orderBy, limit)

    /**
     * Generic in the error type, so each operation passes its own three error values while sharing
     * the lookup order.
     */
    private fun <E> Raise<E>.held(find: () -> DatabasePlayerEntity?, findRole: () -> DatabaseRoleEntity?, notFound: E, roleNotFound: E, notHeld: E): Held {
        val player = find() ?: raise(notFound)
        val role = findRole() ?: raise(roleNotFound)
        // A null assignment raises notHeld; a paused assignment still counts as held.
        return Held(player, role, playerRole(player, role) ?: raise(notHeld))
    }

    /**
     * Callers make sure no row exists for the pair: addRole checks with playerRole first, and
     * create calls this only for a player it has just inserted.
     */
    private fun AuditRecorder.assign(actor: Actor, player: DatabasePlayerEntity, role: DatabaseRoleEntity, until: Instant?): DatabasePlayerRoleEntity =
        DatabasePlayerRoleEntity.new(CompositeID { it[PlayerRolesTable.playerId] = player.id; it[PlayerRolesTable.roleId] = role.id }) {
            untilAt = until
            createdAt = gradeway.now()
        }.also {
            // The creation is recorded before the event is emitted, the same order create uses for
            // the player.
            created(it)
            emit(PlayerRoleAddedEvent(actor, player.id.value, role.id.value, until))
        }
}

/** The player's assignment of [role], paused or not; call inside a transaction. */
internal fun playerRole(player: PlayerEntity, role: RoleEntity): DatabasePlayerRoleEntity? =
    DatabasePlayerRoleEntity.find { (PlayerRolesTable.playerId eq player.id) and (PlayerRolesTable.roleId eq role.id) }.firstOrNull()

/**
 * Deletes the assignment; when its role is the player's primary role, that is cleared too. Call
 * inside a transaction.
 */
internal fun AuditRecorder.drop(gradeway: CommonGradeway<*>, actor: Actor, row: DatabasePlayerRoleEntity) {
    // The player is reached through the assignment itself, so callers only need to pass the row.
    val player = row.player
    // The primary role is cleared only when it is the role being dropped; other assignments leave
    // it unchanged.
    if (player.primaryRoleId?.value == row.roleId.value) {
        // The old value in the event is the dropped role's id, which equals the primary role id at
        // this point, and the player's updatedAt is refreshed along with the change.
        emit(PlayerPrimaryRoleChangedEvent(actor, player.id.value, row.roleId.value, null))
        update(player) { it.primaryRoleId = null; it.updatedAt = gradeway.now() }
    }
    // The deletion is recorded while the row still exists, then the row is removed.
    deleted(row)
    row.delete()
}

/**
 * The player whose id is [idOrName], or else the most recently updated one with that name
 * (ignoring case); call inside a transaction.
 */
internal fun findPlayer(idOrName: String): DatabasePlayerEntity? =
    idOrName.toUuidOrNull()?.let { DatabasePlayerEntity.findById(it) }
        ?: DatabasePlayerEntity.find { PlayersTable.name.lowerCase() eq idOrName.lowercase() }
            .orderBy(PlayersTable.updatedAt to SortOrder.DESC).firstOrNull()
