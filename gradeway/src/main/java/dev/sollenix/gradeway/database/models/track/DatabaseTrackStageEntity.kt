/*
 * Maps a row of TrackStagesTable to the TrackStageEntity contract, tying one track to one role at
 * an integer position. The column delegates hold the raw ids, and track and role resolve the
 * referenced rows from those same ids. snapshot and the companion's serialize write the same
 * four-key JSON, and deserialize reverses it by creating a new row, so both directions use the
 * same key names.
 */
package dev.sollenix.gradeway.database.models.track

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.RolesTable
import dev.sollenix.gradeway.entity.track.TrackStageEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass
import java.util.UUID

class DatabaseTrackStageEntity(id: EntityID<UUID>) : UUIDEntity(id), TrackStageEntity {
    /**
     * Built once from the row id on first access, then reused.
     */
    override val target: Target by lazy { Target.trackStage(id.value) }

    override var trackId: EntityID<UUID> by TrackStagesTable.trackId
    override var roleId: EntityID<UUID> by TrackStagesTable.roleId
    override var position: Int by TrackStagesTable.position

    /**
     * Resolved from trackId through DatabaseTrackEntity; role below works the same way through
     * roleId.
     */
    override val track by DatabaseTrackEntity referencedOn TrackStagesTable.trackId
    override val role by DatabaseRoleEntity referencedOn TrackStagesTable.roleId

    override fun snapshot(): JsonObject = buildJsonObject {
        put("id", id.value.toString())
        put("trackId", trackId.value.toString())
        put("roleId", roleId.value.toString())
        put("position", position)
    }

    companion object :
        UUIDEntityClass<DatabaseTrackStageEntity>(TrackStagesTable),
        JsonSerializable<DatabaseTrackStageEntity> {
        override fun serialize(data: DatabaseTrackStageEntity): JsonObject = buildJsonObject {
            put("id", data.id.value.toString())
            put("trackId", data.trackId.value.toString())
            put("roleId", data.roleId.value.toString())
            put("position", data.position)
        }

        override fun deserialize(json: JsonObject): DatabaseTrackStageEntity {
            // A missing key makes getValue throw NoSuchElementException, and a malformed id makes
            // UUID.fromString throw IllegalArgumentException.
            val uuid = UUID.fromString(json.getValue("id").jsonPrimitive.content)

            // new(uuid) inserts a fresh row with the given id instead of loading an existing one.
            return new(uuid) {
                this.trackId = EntityID(
                    UUID.fromString(json.getValue("trackId").jsonPrimitive.content),
                    TracksTable
                )

                this.roleId = EntityID(
                    UUID.fromString(json.getValue("roleId").jsonPrimitive.content),
                    RolesTable
                )

                // Throws when position is not an integer.
                this.position = json.getValue("position").jsonPrimitive.int
            }
        }
    }
}
