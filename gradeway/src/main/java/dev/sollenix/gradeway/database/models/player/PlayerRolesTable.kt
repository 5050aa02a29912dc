/*
 * Assigns roles to players. The player and role references form the composite primary key, so a
 * player holds a role at most once. untilAt and pausedAt are nullable: null means no end time and
 * not paused.
 */
package dev.sollenix.gradeway.database.models.player

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.role.RolesTable
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.javatime.timestamp

object PlayerRolesTable : CompositeIdTable(TableConstants.PLAYER_ROLES_TABLE_NAME) {
    val playerId: Column<EntityID<UUID>> =
        reference("player_id", PlayersTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val roleId: Column<EntityID<UUID>> =
        reference("role_id", RolesTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val untilAt: Column<Instant?> = timestamp("until_at").nullable()
    val pausedAt: Column<Instant?> = timestamp("paused_at").nullable()
    val createdAt: Column<Instant> = timestamp("created_at").clientDefault { Instant.now() }
    val updatedAt: Column<Instant> = timestamp("updated_at").clientDefault { Instant.now() }

    init {
        addIdColumn(playerId)
        addIdColumn(roleId)
    }
}
