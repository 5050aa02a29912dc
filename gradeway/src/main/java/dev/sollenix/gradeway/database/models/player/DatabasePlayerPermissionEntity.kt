/*
 * Maps one row of PlayerPermissionsTable, keyed by the pair of player id and permission id, to an
 * Exposed DAO entity that records whether that permission is enabled for that player. Column
 * properties read and write the row directly, while player and permission resolve the referenced
 * entities from the stored ids. The companion turns entities into three-key JSON objects and
 * builds new rows from such objects. All column access and row creation need an open Exposed
 * transaction.
 */
package dev.sollenix.gradeway.database.models.player

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionEntity
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import dev.sollenix.gradeway.entity.player.PlayerPermissionEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass

class DatabasePlayerPermissionEntity(id: EntityID<CompositeID>) : CompositeEntity(id), PlayerPermissionEntity {
    override var playerId: EntityID<UUID> by PlayerPermissionsTable.playerId
    override var permissionId: EntityID<UUID> by PlayerPermissionsTable.permissionId
    override var isEnabled: Boolean by PlayerPermissionsTable.isEnabled
    /**
     * Each access resolves the referenced DatabasePlayerEntity by the stored playerId, so changing
     * playerId changes what this returns.
     */
    override val player by DatabasePlayerEntity referencedOn PlayerPermissionsTable.playerId
    override val permission by DatabasePermissionEntity referencedOn PlayerPermissionsTable.permissionId

    /**
     * Computed from the ids on first access and then cached, so later changes to playerId or
     * permissionId are not reflected.
     */
    override val target by lazy { Target.playerPermission(playerId.value, permissionId.value) }

    companion object : CompositeEntityClass<DatabasePlayerPermissionEntity>(PlayerPermissionsTable),
        JsonSerializable<DatabasePlayerPermissionEntity> {
        override fun serialize(data: DatabasePlayerPermissionEntity): JsonObject = buildJsonObject {
            put("playerId", data.playerId.value.toString())
            put("permissionId", data.permissionId.value.toString())
            put("isEnabled", data.isEnabled)
        }

        /**
         * new inserts a row in the current transaction; a missing key makes getValue throw, and a
         * malformed UUID or non-boolean isEnabled also throws.
         */
        override fun deserialize(json: JsonObject): DatabasePlayerPermissionEntity = new {
            playerId = EntityID(UUID.fromString(json.getValue("playerId").jsonPrimitive.content), PlayersTable)
            permissionId = EntityID(UUID.fromString(json.getValue("permissionId").jsonPrimitive.content), PermissionsTable)
            isEnabled = json.getValue("isEnabled").jsonPrimitive.boolean
        }
    }

    /**
     * Emits the same keys and formats as serialize, so a snapshot can be passed back to
     * deserialize.
     */
    override fun snapshot(): JsonObject = buildJsonObject {
        put("playerId", playerId.value.toString())
        put("permissionId", permissionId.value.toString())
        put("isEnabled", isEnabled)
    }
}
