/*
 * Maps a row of PlayerAttributesTable to the PlayerAttributeEntity interface. The value is kept as
 * its encoded string together with the attribute type name, and `attribute` decodes it through the
 * AttributeTypeRegistry. snapshot and the companion's serialize emit the same seven keys, and
 * deserialize creates a new row with the given id from them.
 */
package dev.sollenix.gradeway.database.models.player

import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.attribute.AttributeType
import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.entity.player.PlayerAttributeEntity
import dev.sollenix.gradeway.registries.AttributeTypeRegistry
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass

class DatabasePlayerAttributeEntity(id: EntityID<UUID>) : UUIDEntity(id), PlayerAttributeEntity {
    override val target: Target by lazy { Target.playerAttribute(id.value) }

    override var playerId: EntityID<UUID> by PlayerAttributesTable.playerId
    override var key: Key by PlayerAttributesTable.key
    override var type: String by PlayerAttributesTable.type
    override var value: String by PlayerAttributesTable.value
    override var createdAt: Instant by PlayerAttributesTable.createdAt
    override var updatedAt: Instant by PlayerAttributesTable.updatedAt

    override val player: DatabasePlayerEntity by DatabasePlayerEntity referencedOn PlayerAttributesTable.playerId

    /**
     * Decoded on every read; throws IllegalStateException when the stored type is not registered.
     */
    override val attribute: Attribute<*>
        get() = (AttributeTypeRegistry.find(type) ?: error("Attribute type $type is not registered")).attributeOf(key, value)

    override fun snapshot(): JsonObject = serialize(this)

    companion object : UUIDEntityClass<DatabasePlayerAttributeEntity>(PlayerAttributesTable),
        JsonSerializable<DatabasePlayerAttributeEntity> {
        override fun serialize(data: DatabasePlayerAttributeEntity): JsonObject = buildJsonObject {
            put("id", data.id.value.toString())
            put("playerId", data.playerId.value.toString())
            put("key", data.key.asString())
            put("type", data.type)
            put("value", data.value)
            put("createdAt", data.createdAt.toEpochMilli())
            put("updatedAt", data.updatedAt.toEpochMilli())
        }

        /**
         * A missing key throws NoSuchElementException; a malformed UUID or attribute key throws.
         */
        override fun deserialize(json: JsonObject): DatabasePlayerAttributeEntity =
            new(UUID.fromString(json.getValue("id").jsonPrimitive.content)) {
                playerId = EntityID(UUID.fromString(json.getValue("playerId").jsonPrimitive.content), PlayersTable)
                key = Key.key(json.getValue("key").jsonPrimitive.content)
                type = json.getValue("type").jsonPrimitive.content
                value = json.getValue("value").jsonPrimitive.content
                createdAt = Instant.ofEpochMilli(json.getValue("createdAt").jsonPrimitive.long)
                updatedAt = Instant.ofEpochMilli(json.getValue("updatedAt").jsonPrimitive.long)
            }
    }
}

/**
 * Rebuilds the typed attribute from its stored string; shared by the player and role attribute rows.
 */
internal fun <T> AttributeType<T>.attributeOf(key: Key, raw: String): Attribute<T> = Attribute(key, this, decode(raw))
