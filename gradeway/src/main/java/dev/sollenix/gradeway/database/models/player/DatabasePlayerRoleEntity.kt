package dev.sollenix.gradeway.database.models.player

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.RolesTable
import dev.sollenix.gradeway.entity.player.PlayerRoleEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass
import org.jetbrains.exposed.v1.dao.EntityBatchUpdate

/**
 * Database-backed player role, stored as a composite entity in [PlayerRolesTable].
 */
class DatabasePlayerRoleEntity(
    id: EntityID<CompositeID>,
) : CompositeEntity(id),
    PlayerRoleEntity {

    /**
     * Built once on first access from the player and role ids.
     */
    override val target: Target by lazy { Target.playerRole(playerId.value, roleId.value) }

    override var playerId: EntityID<UUID> by PlayerRolesTable.playerId
    override var roleId: EntityID<UUID> by PlayerRolesTable.roleId

    override var untilAt: Instant? by PlayerRolesTable.untilAt
    override var pausedAt: Instant? by PlayerRolesTable.pausedAt

    override var createdAt: Instant by PlayerRolesTable.createdAt
    override var updatedAt: Instant by PlayerRolesTable.updatedAt

    /**
     * Lazily access the actual PlayerEntity of this PlayerRole.
     */
    override val player: DatabasePlayerEntity by DatabasePlayerEntity referencedOn PlayerRolesTable.playerId

    /**
     * Lazily access the actual RoleEntity of this PlayerRole.
     */
    override val role: DatabaseRoleEntity by DatabaseRoleEntity referencedOn PlayerRolesTable.roleId

    /**
     * The same six keys as serialize, so a snapshot can go back through deserialize.
     */
    override fun snapshot(): JsonObject = serialize(this)

    companion object : CompositeEntityClass<DatabasePlayerRoleEntity>(PlayerRolesTable), JsonSerializable<DatabasePlayerRoleEntity> {
        override fun serialize(data: DatabasePlayerRoleEntity): JsonObject {
            return buildJsonObject {
                // UUIDs are stored as strings and instants as epoch milliseconds, so anything
                // finer than a millisecond is lost on a round trip.
                put("playerId", data.playerId.value.toString())
                put("roleId", data.roleId.value.toString())

                // A null instant is written as an explicit JSON null rather than left out, because
                // deserialize requires the key to be present.
                put("untilAt", data.untilAt?.toEpochMilli())
                put("pausedAt", data.pausedAt?.toEpochMilli())

                put("createdAt", data.createdAt.toEpochMilli())
                put("updatedAt", data.updatedAt.toEpochMilli())
            }
        }

        /**
         * Inserts a new row rather than looking one up. getValue throws if any of the six keys is
         * absent, so serialize's output must keep all of them, even the null ones.
         */
        override fun deserialize(json: JsonObject): DatabasePlayerRoleEntity {
            return new {
                // Ids are rebuilt against their own tables, PlayersTable and RolesTable. A
                // malformed UUID string makes fromString throw.
                playerId = EntityID(UUID.fromString(json.getValue("playerId").jsonPrimitive.content), PlayersTable)
                roleId = EntityID(UUID.fromString(json.getValue("roleId").jsonPrimitive.content), RolesTable)

                // A JSON null gives no long here, so the column keeps its default instead of being
                // assigned.
                json.getValue("untilAt").jsonPrimitive.longOrNull?.let {
                    untilAt = Instant.ofEpochMilli(it)
                }

                json.getValue("pausedAt").jsonPrimitive.longOrNull?.let {
                    pausedAt = Instant.ofEpochMilli(it)
                }

                // Unlike the optional instants, these use long, which throws on null or on
                // non-numeric content.
                createdAt = Instant.ofEpochMilli(json.getValue("createdAt").jsonPrimitive.long)
                updatedAt = Instant.ofEpochMilli(json.getValue("updatedAt").jsonPrimitive.long)
            }
        }
    }

    /**
     * Sets [updatedAt] to the current time when flushing a change that does not set it itself.
     */
    override fun flush(batch: EntityBatchUpdate?): Boolean {
        // A row with nothing to write stays as it is, and a written updatedAt (such as one restored
        // by deserialize) is kept.
        if (writeValues.isNotEmpty() && writeValues.keys.none { it == PlayerRolesTable.updatedAt }) updatedAt = Instant.now()
        return super.flush(batch)
    }
}
