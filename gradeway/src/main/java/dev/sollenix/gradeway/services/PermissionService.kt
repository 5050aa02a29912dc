/*
 * Declares the permission service: player and role permissions and the inspection API (inherited),
 * permission nodes, and permission templates with their permissions and their links to players,
 * roles and groups. Every change takes an Actor and returns an Either whose left side is one of the
 * sealed error families below; reads return plain values. Nodes and templates can be passed as a
 * loaded entity or as one String holding an id or a value/name.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.entity.permission.PermissionTemplatePermissionEntity
import dev.sollenix.gradeway.event.EventCancelledError
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.services.permission.PermissionInspectionService
import dev.sollenix.gradeway.services.permission.PlayerPermissionService
import dev.sollenix.gradeway.services.permission.RolePermissionService
import dev.sollenix.gradeway.spec.PermissionCreateSpec
import dev.sollenix.gradeway.spec.TemplateCreateSpec
import java.util.UUID
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface PermissionService : PlayerPermissionService, RolePermissionService, PermissionInspectionService {

    /**
     * The spec's type starts as WILDCARD when the value ends in `*` and as NORMAL otherwise.
     * Values are unique, so an existing value fails with AlreadyExists.
     */
    fun createPermission(
        actor: Actor,
        value: String,
        builder: (PermissionCreateSpec.() -> Unit) = {},
    ): Either<CreatePermissionError, PermissionEntity>

    /**
     * Deleting a node also removes every grant of it from players, roles, groups and templates.
     */
    fun deletePermission(actor: Actor, entity: PermissionEntity): Either<DeletePermissionError, Unit>
    fun deletePermission(actor: Actor, idOrValue: String): Either<DeletePermissionError, Unit>

    fun setPermissionValue(actor: Actor, entity: PermissionEntity, value: String): Either<SetPermissionValueError, Unit>
    fun setPermissionValue(actor: Actor, idOrValue: String, value: String): Either<SetPermissionValueError, Unit>

    fun setPermissionType(actor: Actor, entity: PermissionEntity, type: PermissionEntity.Type): Either<SetPermissionTypeError, Unit>
    fun setPermissionType(actor: Actor, idOrValue: String, type: PermissionEntity.Type): Either<SetPermissionTypeError, Unit>

    fun findPermissionById(id: UUID): PermissionEntity?
    /**
     * Values are matched ignoring case.
     */
    fun findPermissionByIdOrValue(value: String): PermissionEntity?
    fun listPermissions(where: (() -> Op<Boolean>)? = null, orderBy: Set<Pair<Expression<*>, SortOrder>> = emptySet(), limit: Int = 20): SizedIterable<PermissionEntity>

    /**
     * The template's assignedTo starts as ALL unless the builder changes it.
     */
    fun createTemplate(
        actor: Actor,
        name: String,
        builder: (TemplateCreateSpec.() -> Unit) = {},
    ): Either<CreateTemplateError, PermissionTemplateEntity>

    fun deleteTemplate(actor: Actor, entity: PermissionTemplateEntity): Either<DeleteTemplateError, Unit>
    fun deleteTemplate(actor: Actor, idOrName: String): Either<DeleteTemplateError, Unit>

    /**
     * Right(true) means the name changed; setting the current name fails with NameAlreadySet.
     */
    fun setTemplateName(actor: Actor, entity: PermissionTemplateEntity, name: String): Either<SetNameTemplateError, Boolean>
    fun setTemplateName(actor: Actor, idOrName: String, name: String): Either<SetNameTemplateError, Boolean>

    /**
     * Changing assignedTo does not touch existing links; it only restricts later links and
     * applications.
     */
    fun setTemplateAssignedTo(actor: Actor, entity: PermissionTemplateEntity, assignedTo: PermissionTemplateEntity.AssignedTo): Either<SetAssignedToTemplateError, Boolean>
    fun setTemplateAssignedTo(actor: Actor, idOrName: String, assignedTo: PermissionTemplateEntity.AssignedTo): Either<SetAssignedToTemplateError, Boolean>

    /**
     * If the node does not already exist it will be created. Template permissions always grant;
     * they have no enabled flag.
     */
    fun addTemplatePermission(actor: Actor, entity: PermissionTemplateEntity, permission: String): Either<AddTemplatePermissionError, PermissionTemplatePermissionEntity>
    fun addTemplatePermission(actor: Actor, idOrName: String, permission: String): Either<AddTemplatePermissionError, PermissionTemplatePermissionEntity>

    fun removeTemplatePermission(actor: Actor, entity: PermissionTemplateEntity, permission: String): Either<RemoveTemplatePermissionError, Unit>
    fun removeTemplatePermission(actor: Actor, idOrName: String, permission: String): Either<RemoveTemplatePermissionError, Unit>

    fun clearTemplatePermissions(actor: Actor, entity: PermissionTemplateEntity): Either<ClearTemplatePermissionsError, Unit>
    fun clearTemplatePermissions(actor: Actor, idOrName: String): Either<ClearTemplatePermissionsError, Unit>

    /**
     * A link is a live grant: the subject holds the template's permissions for as long as the link
     * exists. The subject must match the template's assignedTo (ALL matches every kind), otherwise
     * the call fails with NotAssignable.
     */
    fun linkTemplate(actor: Actor, entity: PermissionTemplateEntity, subject: EventSubject): Either<LinkTemplateError, Unit>
    fun linkTemplate(actor: Actor, idOrName: String, subject: EventSubject): Either<LinkTemplateError, Unit>

    fun unlinkTemplate(actor: Actor, entity: PermissionTemplateEntity, subject: EventSubject): Either<UnlinkTemplateError, Unit>
    fun unlinkTemplate(actor: Actor, idOrName: String, subject: EventSubject): Either<UnlinkTemplateError, Unit>

    /**
     * Apply is a one-off copy: every template permission becomes an enabled own node of the
     * subject. Revoke removes the subject's own nodes that the template holds, and fails with
     * NotApplied when there are none.
     */
    fun applyTemplate(actor: Actor, entity: PermissionTemplateEntity, subject: EventSubject): Either<ApplyTemplateError, Unit>
    fun applyTemplate(actor: Actor, idOrName: String, subject: EventSubject): Either<ApplyTemplateError, Unit>

    fun revokeTemplate(actor: Actor, entity: PermissionTemplateEntity, subject: EventSubject): Either<RevokeTemplateError, Unit>
    fun revokeTemplate(actor: Actor, idOrName: String, subject: EventSubject): Either<RevokeTemplateError, Unit>

    fun findTemplateById(id: UUID): PermissionTemplateEntity?
    fun findTemplateByIdOrName(value: String): PermissionTemplateEntity?
    fun listTemplates(where: (() -> Op<Boolean>)? = null, orderBy: Set<Pair<Expression<*>, SortOrder>> = emptySet(), limit: Int = 20): SizedIterable<PermissionTemplateEntity>

    /**
     * As in GroupService, every family has Cancelled (also an EventCancelledError), EntityNotFound
     * for the holder, node or template the call names, and Unexpected carrying the Throwable.
     * InvalidPermission is a blank node or one holding whitespace.
     */
    sealed interface SetPermissionError {
        object Cancelled : SetPermissionError, EventCancelledError
        object EntityNotFound : SetPermissionError
        object PermissionAlreadySet : SetPermissionError
        object InvalidPermission : SetPermissionError
        data class Unexpected(val throwable: Throwable) : SetPermissionError
    }

    sealed interface BulkSetPermissionError {
        object Cancelled : BulkSetPermissionError, EventCancelledError
        object EntityNotFound : BulkSetPermissionError
        object InvalidPermission : BulkSetPermissionError
        data class Unexpected(val throwable: Throwable) : BulkSetPermissionError
    }

    sealed interface UnsetPermissionError {
        object Cancelled : UnsetPermissionError, EventCancelledError
        object EntityNotFound : UnsetPermissionError
        object PermissionNotSet : UnsetPermissionError
        data class Unexpected(val throwable: Throwable) : UnsetPermissionError
    }

    sealed interface BulkUnsetPermissionError {
        object Cancelled : BulkUnsetPermissionError, EventCancelledError
        object EntityNotFound : BulkUnsetPermissionError
        object PermissionsNotSet : BulkUnsetPermissionError
        data class Unexpected(val throwable: Throwable) : BulkUnsetPermissionError
    }

    /**
     * Clearing a holder without permissions succeeds.
     */
    sealed interface ClearPermissionsError {
        object Cancelled : ClearPermissionsError, EventCancelledError
        object EntityNotFound : ClearPermissionsError
        data class Unexpected(val throwable: Throwable) : ClearPermissionsError
    }

    sealed interface CreatePermissionError {
        object Cancelled : CreatePermissionError, EventCancelledError
        object AlreadyExists : CreatePermissionError
        object InvalidPermission : CreatePermissionError
        data class Unexpected(val throwable: Throwable) : CreatePermissionError
    }

    sealed interface DeletePermissionError {
        object Cancelled : DeletePermissionError, EventCancelledError
        object EntityNotFound : DeletePermissionError
        data class Unexpected(val throwable: Throwable) : DeletePermissionError
    }

    sealed interface SetPermissionValueError {
        object Cancelled : SetPermissionValueError, EventCancelledError
        object EntityNotFound : SetPermissionValueError
        object ValueAlreadySet : SetPermissionValueError
        object AlreadyExists : SetPermissionValueError
        object InvalidPermission : SetPermissionValueError
        data class Unexpected(val throwable: Throwable) : SetPermissionValueError
    }

    sealed interface SetPermissionTypeError {
        object Cancelled : SetPermissionTypeError, EventCancelledError
        object EntityNotFound : SetPermissionTypeError
        object TypeAlreadySet : SetPermissionTypeError
        data class Unexpected(val throwable: Throwable) : SetPermissionTypeError
    }

    /**
     * InvalidName covers a blank name and one another template already has.
     */
    sealed interface CreateTemplateError {
        object Cancelled : CreateTemplateError, EventCancelledError
        object InvalidName : CreateTemplateError
        data class Unexpected(val throwable: Throwable) : CreateTemplateError
    }

    sealed interface DeleteTemplateError {
        object Cancelled : DeleteTemplateError, EventCancelledError
        object EntityNotFound : DeleteTemplateError
        data class Unexpected(val throwable: Throwable) : DeleteTemplateError
    }

    sealed interface SetNameTemplateError {
        object Cancelled : SetNameTemplateError, EventCancelledError
        object EntityNotFound : SetNameTemplateError
        object NameAlreadySet : SetNameTemplateError
        object InvalidName : SetNameTemplateError
        data class Unexpected(val throwable: Throwable) : SetNameTemplateError
    }

    sealed interface SetAssignedToTemplateError {
        object Cancelled : SetAssignedToTemplateError, EventCancelledError
        object EntityNotFound : SetAssignedToTemplateError
        object AssignedToAlreadySet : SetAssignedToTemplateError
        data class Unexpected(val throwable: Throwable) : SetAssignedToTemplateError
    }

    sealed interface AddTemplatePermissionError {
        object Cancelled : AddTemplatePermissionError, EventCancelledError
        object EntityNotFound : AddTemplatePermissionError
        object PermissionAlreadyAdded : AddTemplatePermissionError
        object InvalidPermission : AddTemplatePermissionError
        data class Unexpected(val throwable: Throwable) : AddTemplatePermissionError
    }

    sealed interface RemoveTemplatePermissionError {
        object Cancelled : RemoveTemplatePermissionError, EventCancelledError
        object EntityNotFound : RemoveTemplatePermissionError
        object PermissionNotAdded : RemoveTemplatePermissionError
        data class Unexpected(val throwable: Throwable) : RemoveTemplatePermissionError
    }

    sealed interface ClearTemplatePermissionsError {
        object Cancelled : ClearTemplatePermissionsError, EventCancelledError
        object EntityNotFound : ClearTemplatePermissionsError
        data class Unexpected(val throwable: Throwable) : ClearTemplatePermissionsError
    }

    /**
     * EntityNotFound names the template and SubjectNotFound the player, role or group.
     */
    sealed interface LinkTemplateError {
        object Cancelled : LinkTemplateError, EventCancelledError
        object EntityNotFound : LinkTemplateError
        object SubjectNotFound : LinkTemplateError
        object NotAssignable : LinkTemplateError
        object AlreadyLinked : LinkTemplateError
        data class Unexpected(val throwable: Throwable) : LinkTemplateError
    }

    sealed interface UnlinkTemplateError {
        object Cancelled : UnlinkTemplateError, EventCancelledError
        object EntityNotFound : UnlinkTemplateError
        object SubjectNotFound : UnlinkTemplateError
        object NotLinked : UnlinkTemplateError
        data class Unexpected(val throwable: Throwable) : UnlinkTemplateError
    }

    sealed interface ApplyTemplateError {
        object Cancelled : ApplyTemplateError, EventCancelledError
        object EntityNotFound : ApplyTemplateError
        object SubjectNotFound : ApplyTemplateError
        object NotAssignable : ApplyTemplateError
        data class Unexpected(val throwable: Throwable) : ApplyTemplateError
    }

    sealed interface RevokeTemplateError {
        object Cancelled : RevokeTemplateError, EventCancelledError
        object EntityNotFound : RevokeTemplateError
        object SubjectNotFound : RevokeTemplateError
        object NotApplied : RevokeTemplateError
        data class Unexpected(val throwable: Throwable) : RevokeTemplateError
    }
}
