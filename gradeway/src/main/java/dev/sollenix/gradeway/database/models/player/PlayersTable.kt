/*
 * Defines the players table on a UUIDTable whose id is the player's Minecraft UUID. It holds the
 * last known name (indexed, not unique, as names can be reused), a weight, an optional primary role
 * that is cleared when that role is deleted, and creation and update times.
 */
package dev.sollenix.gradeway.database.models.player

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.role.RolesTable
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable
import org.jetbrains.exposed.v1.javatime.timestamp

object PlayersTable : UUIDTable(TableConstants.PLAYERS_TABLE_NAME) {
    val name: Column<String> = varchar("name", 64).index()
    val weight: Column<Int> = integer("weight")
    val primaryRoleId: Column<EntityID<UUID>?> =
        optReference("primary_role_id", RolesTable, onDelete = ReferenceOption.SET_NULL)
    val createdAt: Column<Instant> = timestamp("created_at").clientDefault { Instant.now() }
    val updatedAt: Column<Instant> = timestamp("updated_at").clientDefault { Instant.now() }
}
