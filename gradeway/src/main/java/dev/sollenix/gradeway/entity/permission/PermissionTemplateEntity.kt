/*
 * Auditable permission template: a named set of permissions that can be linked to, or applied to,
 * players, roles and groups, limited to the subject kind named by assignedTo. Name and assignedTo
 * changes take an acting Actor and return an Either of a PermissionService error or a Boolean.
 */
package dev.sollenix.gradeway.entity.permission

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.services.PermissionService
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface PermissionTemplateEntity : Auditable {
    val id: EntityID<UUID>
    val name: String
    val assignedTo: AssignedTo
    val createdAt: Instant
    val updatedAt: Instant

    val permissions: SizedIterable<PermissionTemplatePermissionEntity>

    fun setName(actor: Actor, name: String): Either<PermissionService.SetNameTemplateError, Boolean>
    fun setAssignedTo(actor: Actor, assignedTo: AssignedTo): Either<PermissionService.SetAssignedToTemplateError, Boolean>

    /**
     * The subject kind a template may be linked to or applied to; ALL allows every kind.
     */
    enum class AssignedTo { ALL, PLAYER, ROLE, GROUP }
}
