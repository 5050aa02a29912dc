/*
 * Auditable assignment of a role to a player. It holds both ids and both resolved entities,
 * creation and update times, and nullable untilAt and pausedAt instants.
 */
package dev.sollenix.gradeway.entity.player

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.role.RoleEntity
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PlayerRoleEntity : Auditable {
    val playerId: EntityID<UUID>
    val roleId: EntityID<UUID>
    /**
     * Both are nullable, so null means no end time and not paused.
     */
    val untilAt: Instant?
    val pausedAt: Instant?
    val createdAt: Instant
    val updatedAt: Instant

    val player: PlayerEntity
    val role: RoleEntity
}
