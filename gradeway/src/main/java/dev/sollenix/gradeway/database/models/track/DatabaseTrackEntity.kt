/*
 * Maps a row of TracksTable to the TrackEntity interface; its stages are the TrackStagesTable rows
 * that point at it, ordered by position. snapshot and the companion's serialize emit the same four
 * keys (stages are left out), and deserialize creates a new row with the given id from them.
 */
package dev.sollenix.gradeway.database.models.track

import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass
import org.jetbrains.exposed.v1.jdbc.SizedIterable

class DatabaseTrackEntity(id: EntityID<UUID>) : UUIDEntity(id), TrackEntity {
    override val target: Target by lazy { Target.track(id.value) }

    override var slug: String by TracksTable.slug
    override var createdAt: Instant by TracksTable.createdAt
    override var updatedAt: Instant by TracksTable.updatedAt

    /**
     * Lowest position first; each read queries the stage rows again.
     */
    override val stages: SizedIterable<DatabaseTrackStageEntity> by DatabaseTrackStageEntity referrersOn TrackStagesTable.trackId orderBy TrackStagesTable.position

    override fun snapshot(): JsonObject = serialize(this)

    companion object : UUIDEntityClass<DatabaseTrackEntity>(TracksTable), JsonSerializable<DatabaseTrackEntity> {
        override fun serialize(data: DatabaseTrackEntity): JsonObject = buildJsonObject {
            put("id", data.id.value.toString())
            put("slug", data.slug)
            put("createdAt", data.createdAt.toEpochMilli())
            put("updatedAt", data.updatedAt.toEpochMilli())
        }

        override fun deserialize(json: JsonObject): DatabaseTrackEntity =
            new(UUID.fromString(json.getValue("id").jsonPrimitive.content)) {
                slug = json.getValue("slug").jsonPrimitive.content
                createdAt = Instant.ofEpochMilli(json.getValue("createdAt").jsonPrimitive.long)
                updatedAt = Instant.ofEpochMilli(json.getValue("updatedAt").jsonPrimitive.long)
            }
    }
}
