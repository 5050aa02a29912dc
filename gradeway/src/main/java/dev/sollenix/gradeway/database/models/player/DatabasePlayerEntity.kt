/*
 * Maps a player row of PlayersTable (keyed by the Minecraft UUID) to the PlayerEntity interface.
 * Roles, attributes, permissions and templates are the link rows whose playerId points here, and
 * the primary role is an optional reference. Changes that take an actor, and the track lookups, are
 * not done here but passed, with this entity, to the injected service (PlayerService,
 * AttributeService, PermissionService, TrackService), whose result is returned as is. snapshot and
 * the companion's serialize emit the same six fields (links are left out; a missing primary role is
 * an explicit null), and deserialize creates a new row with the given id.
 */
package dev.sollenix.gradeway.database.models.player

import arrow.core.Either
import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.RolesTable
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.entity.player.PlayerAttributeEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.entity.track.TrackStageEntity
import dev.sollenix.gradeway.services.AttributeService
import dev.sollenix.gradeway.services.PermissionService
import dev.sollenix.gradeway.services.PlayerService
import dev.sollenix.gradeway.services.TrackService
import dev.sollenix.gradeway.services.track.PlayerTrackService
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Column properties and link collections are Exposed delegates, so they read from or write to the
 * database and should be used inside an open transaction; the service calls pass this entity
 * itself so the service works on the same instance.
 */
class DatabasePlayerEntity(id: EntityID<UUID>) : UUIDEntity(id), PlayerEntity, KoinComponent {
    /**
     * The id of a UUID entity does not change, so caching the target on first access is stable,
     * unlike the composite link entities whose ids are settable.
     */
    override val target: Target by lazy { Target.player(id.value) }

    /**
     * Resolved from the global Koin context on first use. Track operations go to the bound
     * TrackService, which is also the PlayerTrackService.
     */
    internal val playerService: PlayerService by inject()
    internal val attributeService: AttributeService by inject()
    internal val permissionService: PermissionService by inject()
    internal val trackService: TrackService by inject()

    /**
     * Assigning name or weight directly writes the column without going through PlayerService;
     * setName and setWeight below are the paths that take an actor.
     */
    override var name: String by PlayersTable.name
    override var weight: Int by PlayersTable.weight
    /**
     * A null value means the player has no primary role; primaryRole resolves this column to the
     * role row.
     */
    override var primaryRoleId: EntityID<UUID>? by PlayersTable.primaryRoleId
    override var createdAt: Instant by PlayersTable.createdAt
    override var updatedAt: Instant by PlayersTable.updatedAt

    /**
     * Gives null when primaryRoleId is null; otherwise it loads the RolesTable row with that id.
     */
    override val primaryRole: DatabaseRoleEntity? by DatabaseRoleEntity optionalReferencedOn PlayersTable.primaryRoleId
    /**
     * Each of these link collections is a lazy query for rows whose playerId equals this id, so
     * iterating it runs that query and must happen within a transaction.
     */
    override val roles: SizedIterable<DatabasePlayerRoleEntity> by DatabasePlayerRoleEntity referrersOn PlayerRolesTable.playerId
    override val attributes: SizedIterable<DatabasePlayerAttributeEntity> by DatabasePlayerAttributeEntity referrersOn PlayerAttributesTable.playerId
    override val permissions: SizedIterable<DatabasePlayerPermissionEntity> by DatabasePlayerPermissionEntity referrersOn PlayerPermissionsTable.playerId
    override val permissionTemplates: SizedIterable<DatabasePlayerPermissionTemplateEntity> by DatabasePlayerPermissionTemplateEntity referrersOn PlayerPermissionTemplatesTable.playerId

    /**
     * The Either carries the service's error on the left; the Boolean on the right comes from
     * PlayerService unchanged.
     */
    override fun setName(actor: Actor, name: String): Either<PlayerService.SetNameError, Boolean> = playerService.setName(actor, this, name)
    override fun setWeight(actor: Actor, weight: Int): Either<PlayerService.SetWeightError, Boolean> = playerService.setWeight(actor, this, weight)

    /**
     * The typed attribute is handed over whole; the service returns the stored row as a
     * SharedAttributeEntity.
     */
    override fun <TValue : Any> addAttribute(actor: Actor, attribute: Attribute<TValue>): Either<AttributeService.AddAttributeError, SharedAttributeEntity> =
        attributeService.addPlayerAttribute(actor, this, attribute)

    /**
     * Unlike addAttribute this takes a bare value, and the key selects which of the player's
     * attributes the service changes.
     */
    override fun <TValue : Any> updateAttribute(actor: Actor, key: Key, value: TValue): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity> =
        attributeService.updatePlayerAttribute(actor, this, key, value)

    override fun removeAttribute(actor: Actor, key: Key): Either<AttributeService.RemoveAttributeError, Unit> =
        attributeService.removePlayerAttribute(actor, this, key)

    override fun clearAttributes(actor: Actor): Either<AttributeService.ClearAttributesError, Unit> = attributeService.clearPlayerAttributes(actor, this)
    /**
     * hasAttribute and getAttribute take no actor; getAttribute yields null when the service finds
     * no attribute under the key.
     */
    override fun hasAttribute(key: Key): Boolean = attributeService.hasPlayerAttribute(this, key)
    override fun getAttribute(key: Key): PlayerAttributeEntity? = attributeService.getPlayerAttribute(this, key)

    /**
     * Setting a node carries an enabled flag, while unsetPermission and unsetPermissions take only
     * node strings.
     */
    override fun setPermission(actor: Actor, permission: String, enabled: Boolean): Either<PermissionService.SetPermissionError, Unit> =
        permissionService.setPlayerPermission(actor, this, permission, enabled)

    /**
     * Map keys are node strings and values are their enabled flags; bulk failures use their own
     * error type, separate from the single-node one.
     */
    override fun setPermissions(actor: Actor, permissions: Map<String, Boolean>): Either<PermissionService.BulkSetPermissionError, Unit> =
        permissionService.setPlayerPermissions(actor, this, permissions)

    override fun unsetPermission(actor: Actor, permission: String): Either<PermissionService.UnsetPermissionError, Unit> =
        permissionService.unsetPlayerPermission(actor, this, permission)

    override fun unsetPermissions(actor: Actor, permissions: Collection<String>): Either<PermissionService.BulkUnsetPermissionError, Unit> =
        permissionService.unsetPlayerPermissions(actor, this, permissions)

    override fun clearPermissions(actor: Actor): Either<PermissionService.ClearPermissionsError, Unit> = permissionService.clearPlayerPermissions(actor, this)
    /**
     * These checks take no actor; what an empty collection yields in hasAnyPermissions or
     * hasAllPermissions is decided by PermissionService.
     */
    override fun hasPermission(permission: String): Boolean = permissionService.hasPlayerPermission(this, permission)
    override fun hasAnyPermissions(permissions: Collection<String>): Boolean = permissionService.hasPlayerAnyPermissions(this, permissions)
    override fun hasAllPermissions(permissions: Collection<String>): Boolean = permissionService.hasPlayerAllPermissions(this, permissions)

    /**
     * Each track operation has a UUID overload and a TrackEntity overload, and both forward to the
     * TrackService method of the same name.
     */
    override fun promote(actor: Actor, trackId: UUID): Either<PlayerTrackService.PromotePlayerError, Unit> = trackService.promote(actor, this, trackId)
    override fun promote(actor: Actor, track: TrackEntity): Either<PlayerTrackService.PromotePlayerError, Unit> = trackService.promote(actor, this, track)
    override fun demote(actor: Actor, trackId: UUID): Either<PlayerTrackService.DemotePlayerError, Unit> = trackService.demote(actor, this, trackId)
    override fun demote(actor: Actor, track: TrackEntity): Either<PlayerTrackService.DemotePlayerError, Unit> = trackService.demote(actor, this, track)
    /**
     * The stage lookups return null when TrackService finds no matching stage.
     */
    override fun findCurrentStage(trackId: UUID): TrackStageEntity? = trackService.findCurrentStage(this, trackId)
    override fun findCurrentStage(track: TrackEntity): TrackStageEntity? = trackService.findCurrentStage(this, track)
    override fun findNextStage(trackId: UUID): TrackStageEntity? = trackService.findNextStage(this, trackId)
    override fun findNextStage(track: TrackEntity): TrackStageEntity? = trackService.findNextStage(this, track)
    override fun findPreviousStage(trackId: UUID): TrackStageEntity? = trackService.findPreviousStage(this, trackId)
    override fun findPreviousStage(track: TrackEntity): TrackStageEntity? = trackService.findPreviousStage(this, track)

    /**
     * Returns the same object as the companion's serialize, so its output can go back through
     * deserialize.
     */
    override fun snapshot(): JsonObject = serialize(this)

    companion object : UUIDEntityClass<DatabasePlayerEntity>(PlayersTable), JsonSerializable<DatabasePlayerEntity> {
        override fun serialize(data: DatabasePlayerEntity): JsonObject = buildJsonObject {
            put("id", data.id.value.toString())
            put("name", data.name)
            // Weight is written as a JSON number and read back with int during deserialize.
            put("weight", data.weight)
            // A null primaryRoleId makes the String argument null, and put then writes a JSON null
            // rather than leaving the key out.
            put("primaryRoleId", data.primaryRoleId?.value?.toString())
            // toEpochMilli drops anything finer than a millisecond, so a time of 12:00:00.123456
            // comes back from deserialize as 12:00:00.123.
            put("createdAt", data.createdAt.toEpochMilli())
            put("updatedAt", data.updatedAt.toEpochMilli())
        }

        /**
         * A JSON null primaryRoleId leaves the player without a primary role.
         */
        override fun deserialize(json: JsonObject): DatabasePlayerEntity =
            new(UUID.fromString(json.getValue("id").jsonPrimitive.content)) {
                // Every key is read with getValue, so a missing key throws NoSuchElementException
                // even for primaryRoleId.
                name = json.getValue("name").jsonPrimitive.content
                // The value must be a JSON number that fits in an Int; a string or a fraction
                // makes int throw.
                weight = json.getValue("weight").jsonPrimitive.int
                // contentOrNull is null only for a JSON null, which skips the let and leaves no
                // primary role; any other string must parse as a UUID and becomes a RolesTable id.
                primaryRoleId = json.getValue("primaryRoleId").jsonPrimitive.contentOrNull?.let { EntityID(UUID.fromString(it), RolesTable) }
                createdAt = Instant.ofEpochMilli(json.getValue("createdAt").jsonPrimitive.long)
                // Both times are restored from epoch milliseconds, so a snapshot taken earlier
                // keeps its original createdAt and updatedAt.
                updatedAt = Instant.ofEpochMilli(json.getValue("updatedAt").jsonPrimitive.long)
            }
    }
}
