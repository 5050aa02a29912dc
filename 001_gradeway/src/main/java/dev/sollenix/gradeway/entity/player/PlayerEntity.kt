package dev.sollenix.gradeway.entity.player

import arrow.core.Either
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.reference.AttributeReference
import dev.sollenix.gradeway.reference.PermissionReference
import dev.sollenix.gradeway.reference.PermissionTemplateReference
import dev.sollenix.gradeway.services.PlayerService
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface PlayerEntity :
    AttributeReference<PlayerAttributeEntity>,
    PermissionReference<PlayerPermissionEntity>,
    PermissionTemplateReference<PlayerPermissionTemplateEntity> {

    val id: EntityID<UUID>

    val name: String
    /**
     * Read-only here, so changes go through setWeight.
     */
    val weight: Int

    /**
     * Null when the player has no primary role, and primaryRole is then null too.
     */
    val primaryRoleId: EntityID<UUID>?

    val createdAt: Instant
    val updatedAt: Instant

    val primaryRole: RoleEntity?

    val roles: SizedIterable<PlayerRoleEntity>

    /**
     * Narrows the inherited collections to player-specific entity types.
     */
    override val attributes: SizedIterable<PlayerAttributeEntity>

    override val permissions: SizedIterable<PlayerPermissionEntity>

    override val permissionTemplates: SizedIterable<PlayerPermissionTemplateEntity>

    /**
     * Left holds the failure reason. Right holds the Boolean result of the change.
     */
    fun setName(name: String): Either<PlayerService.SetNameError, Boolean>

    fun setWeight(weight: Int): Either<PlayerService.SetWeightError, Boolean>

}
