/*
 * Describes a stored player: its scalar fields, a nullable primary role, and related rows as
 * Exposed SizedIterable results. The attribute, permission and template collections override those
 * of the shared reference interfaces with player-specific row types, so generic reference code can
 * handle players. Name and weight changes take an acting Actor and return an Either instead of
 * throwing.
 */
package dev.sollenix.gradeway.entity.player

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.reference.AttributeReference
import dev.sollenix.gradeway.reference.PermissionReference
import dev.sollenix.gradeway.reference.PermissionTemplateReference
import dev.sollenix.gradeway.reference.TrackReference
import dev.sollenix.gradeway.services.PlayerService
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface PlayerEntity :
    Auditable,
    AttributeReference<PlayerAttributeEntity>,
    PermissionReference<PlayerPermissionEntity>,
    PermissionTemplateReference<PlayerPermissionTemplateEntity>,
    TrackReference {
    val id: EntityID<UUID>
    val name: String
    val weight: Int
    /**
     * Null when no primary role is set; primaryRole below is the resolved counterpart and is
     * nullable for the same reason.
     */
    val primaryRoleId: EntityID<UUID>?
    val createdAt: Instant
    val updatedAt: Instant

    val primaryRole: RoleEntity?
    val roles: SizedIterable<PlayerRoleEntity>
    override val attributes: SizedIterable<PlayerAttributeEntity>
    override val permissions: SizedIterable<PlayerPermissionEntity>
    override val permissionTemplates: SizedIterable<PlayerPermissionTemplateEntity>

    /**
     * A failure comes back as the left PlayerService.SetNameError value and a success as the right
     * Boolean, so callers must handle both sides.
     */
    fun setName(actor: Actor, name: String): Either<PlayerService.SetNameError, Boolean>
    fun setWeight(actor: Actor, weight: Int): Either<PlayerService.SetWeightError, Boolean>
}
