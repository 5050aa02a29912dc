/*
 * Stores player attributes on a UUIDTable: the owning player, a namespaced key (an Adventure Key
 * stored as its string form), the attribute type name and the encoded value, plus creation and
 * update times. A player holds each key at most once.
 */
package dev.sollenix.gradeway.database.models.player

import dev.sollenix.gradeway.constants.TableConstants
import java.time.Instant
import java.util.UUID
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable
import org.jetbrains.exposed.v1.javatime.timestamp

object PlayerAttributesTable : UUIDTable(TableConstants.PLAYER_ATTRIBUTES_TABLE_NAME) {
    val playerId: Column<EntityID<UUID>> =
        reference("player_id", PlayersTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val key: Column<Key> = varchar("key", 255).transform({ Key.key(it) }, { it.asString() })
    val type: Column<String> = varchar("type", 64)
    val value: Column<String> = text("value")
    val createdAt: Column<Instant> = timestamp("created_at").clientDefault { Instant.now() }
    val updatedAt: Column<Instant> = timestamp("updated_at").clientDefault { Instant.now() }

    init {
        uniqueIndex(playerId, key)
    }
}
