/*
 * Maps one row of the player-template link table, keyed by a player ID and a template ID, to a DAO
 * entity; the player holds the linked template's permissions while the link exists.
 * snapshot and the companion's serialize emit the same two keys, so either output can go back
 * through deserialize. Field reads and deserialize need an open Exposed transaction.
 */
package dev.sollenix.gradeway.database.models.player

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionTemplateEntity
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import dev.sollenix.gradeway.entity.player.PlayerPermissionTemplateEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass

class DatabasePlayerPermissionTemplateEntity(id: EntityID<CompositeID>) : CompositeEntity(id), PlayerPermissionTemplateEntity {
    /**
     * Built once on first access, so later changes to the ids do not update it.
     */
    override val target: Target by lazy { Target.playerPermissionTemplate(playerId.value, permissionTemplateId.value) }

    override var playerId: EntityID<UUID> by PlayerPermissionTemplatesTable.playerId
    override var permissionTemplateId: EntityID<UUID> by PlayerPermissionTemplatesTable.permissionTemplateId

    override val player: DatabasePlayerEntity by DatabasePlayerEntity referencedOn PlayerPermissionTemplatesTable.playerId
    override val permissionTemplate: DatabasePermissionTemplateEntity by DatabasePermissionTemplateEntity referencedOn PlayerPermissionTemplatesTable.permissionTemplateId

    override fun snapshot(): JsonObject = serialize(this)

    companion object : CompositeEntityClass<DatabasePlayerPermissionTemplateEntity>(PlayerPermissionTemplatesTable), JsonSerializable<DatabasePlayerPermissionTemplateEntity> {
        override fun serialize(data: DatabasePlayerPermissionTemplateEntity): JsonObject = buildJsonObject {
            put("playerId", data.playerId.value.toString())
            put("permissionTemplateId", data.permissionTemplateId.value.toString())
        }

        /**
         * `new` inserts a row. A missing key throws NoSuchElementException and a malformed UUID
         * throws IllegalArgumentException.
         */
        override fun deserialize(json: JsonObject): DatabasePlayerPermissionTemplateEntity = new {
            playerId = EntityID(UUID.fromString(json.getValue("playerId").jsonPrimitive.content), PlayersTable)
            permissionTemplateId = EntityID(UUID.fromString(json.getValue("permissionTemplateId").jsonPrimitive.content), PermissionTemplatesTable)
        }
    }
}
