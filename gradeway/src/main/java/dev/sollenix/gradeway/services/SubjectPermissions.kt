/*
 * The own permission rows of one holder kind (players, roles or groups) and the changes to them
 * that every kind shares: set, set many, unset, unset many and clear, each one audited mutation in
 * one transaction (resolve the holder, fire the pre-event, change, record, emit the post-event).
 * CommonPermissionService keeps one per kind (the group one only to apply and revoke templates),
 * CommonGroupPermissionService the one behind GroupService. Beside it live the node helpers
 * (lookup, creation on first use) and the decision rule of one resolution level, which the whole
 * permission service uses.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import arrow.core.raise.Raise
import arrow.core.raise.catch
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.AuditRecorder
import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionEntity
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import dev.sollenix.gradeway.entity.SharedPermissionEntity
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.event.eventSubjectOf
import dev.sollenix.gradeway.events.permission.PermissionNodeCreatedEvent
import dev.sollenix.gradeway.events.permission.PermissionsAssignEvent
import dev.sollenix.gradeway.events.permission.PermissionsAssignedEvent
import dev.sollenix.gradeway.events.permission.PermissionsClearEvent
import dev.sollenix.gradeway.events.permission.PermissionsClearedEvent
import dev.sollenix.gradeway.events.permission.PermissionsUnassignEvent
import dev.sollenix.gradeway.events.permission.PermissionsUnassignedEvent
import dev.sollenix.gradeway.services.PermissionService.BulkSetPermissionError
import dev.sollenix.gradeway.services.PermissionService.BulkUnsetPermissionError
import dev.sollenix.gradeway.services.PermissionService.ClearPermissionsError
import dev.sollenix.gradeway.services.PermissionService.SetPermissionError
import dev.sollenix.gradeway.services.PermissionService.UnsetPermissionError
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.lowerCase
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * @param rows the DAO class of the kind's permission rows, keyed by [subjectColumn] and
 * [permissionColumn].
 * The holder is passed to each change as a lookup run inside its transaction, returning the DAO
 * entity of a player, role or group, or null when there is none.
 */
internal class SubjectPermissions<TRow>(
    private val gradeway: CommonGradeway<*>,
    private val rows: CompositeEntityClass<TRow>,
    private val subjectColumn: Column<EntityID<UUID>>,
    private val permissionColumn: Column<EntityID<UUID>>,
) where TRow : CompositeEntity, TRow : SharedPermissionEntity, TRow : Auditable {

    fun row(subjectId: UUID, permission: PermissionEntity): TRow? =
        rows.find { (subjectColumn eq subjectId) and (permissionColumn eq permission.id) }.firstOrNull()

    fun own(subjectId: UUID): List<TRow> = rows.find { subjectColumn eq subjectId }.toList()

    /** Creates the row, or flips its flag when it differs; call inside a transaction. */
    fun put(audit: AuditRecorder, subjectId: UUID, permission: PermissionEntity, enabled: Boolean) {
        val row = row(subjectId, permission)
        if (row == null) {
            val id = CompositeID { it[subjectColumn] = subjectId; it[permissionColumn] = permission.id }
            audit.created(rows.new(id) { isEnabled = enabled })
        } else if (row.isEnabled != enabled) {
            audit.update(row) { it.isEnabled = enabled }
        }
    }

    fun remove(audit: AuditRecorder, row: TRow) {
        audit.deleted(row)
        row.delete()
    }

    fun revoke(audit: AuditRecorder, subjectId: UUID, permission: PermissionEntity) {
        row(subjectId, permission)?.let { remove(audit, it) }
    }

    /**
     * With [failIfSet] (the single set) a permission already stored with the same flag fails with
     * PermissionAlreadySet; otherwise every entry overwrites. Unknown nodes are created.
     */
    fun set(actor: Actor, find: () -> Any?, permissions: Map<String, Boolean>, failIfSet: Boolean): Either<SetPermissionError, Unit> =
        gradeway.mutation(actor, SetPermissionError.Cancelled, SetPermissionError::Unexpected, {
            if (!permissions.keys.all(::isValidToken)) raise(SetPermissionError.InvalidPermission)
            val subject = eventSubjectOf(find() ?: raise(SetPermissionError.EntityNotFound))
            if (failIfSet && permissions.any { (value, enabled) -> findNode(value)?.let { row(subject.id, it) }?.isEnabled == enabled }) {
                raise(SetPermissionError.PermissionAlreadySet)
            }
            subject
        }, { PermissionsAssignEvent(actor, it, permissions) }) { subject ->
            permissions.forEach { (value, enabled) -> put(this, subject.id, gradeway.nodeOf(actor, this, value), enabled) }
            emit(PermissionsAssignedEvent(actor, subject, permissions))
        }

    /**
     * Fails with PermissionNotSet, removing nothing, when any permission is not set on the holder.
     */
    fun unset(actor: Actor, find: () -> Any?, permissions: Collection<String>): Either<UnsetPermissionError, Unit> {
        val values = permissions.distinctBy { it.lowercase() }
        return gradeway.mutation(actor, UnsetPermissionError.Cancelled, UnsetPermissionError::Unexpected, {
            val subject = eventSubjectOf(find() ?: raise(UnsetPermissionError.EntityNotFound))
            subject to values.map { value -> findNode(value)?.let { row(subject.id, it) } ?: raise(UnsetPermissionError.PermissionNotSet) }
        }, { (subject) -> PermissionsUnassignEvent(actor, subject, values) }) { (subject, removed) ->
            removed.forEach { remove(this, it) }
            emit(PermissionsUnassignedEvent(actor, subject, values))
        }
    }

    fun clear(actor: Actor, find: () -> Any?): Either<ClearPermissionsError, Unit> =
        gradeway.mutation(actor, ClearPermissionsError.Cancelled, ClearPermissionsError::Unexpected, {
            eventSubjectOf(find() ?: raise(ClearPermissionsError.EntityNotFound))
        }, { PermissionsClearEvent(actor, it) }) { subject ->
            val removed = own(subject.id)
            val values = removed.map { it.permission.value }
            removed.forEach { remove(this, it) }
            emit(PermissionsClearedEvent(actor, subject, values))
        }

    /** Only the holder's own nodes count, decided as one resolution level. */
    fun has(find: () -> Any?, permission: String): Boolean = transaction(gradeway.database) {
        find()?.let { decide(own(eventSubjectOf(it).id).map { row -> row.permission to row.isEnabled }, permission) } == true
    }

    fun get(find: () -> Any?): Set<TRow> = transaction(gradeway.database) {
        find()?.let { own(eventSubjectOf(it).id).toSet() } ?: emptySet()
    }
}

/**
 * Runs [block] in one transaction; anything it throws, apart from a raise, becomes [unexpected].
 * A raise inside rolls the transaction back.
 */
internal inline fun <E, T> Raise<E>.transact(
    gradeway: CommonGradeway<*>,
    unexpected: (Throwable) -> E,
    crossinline block: Raise<E>.() -> T,
): T = catch({ transaction(gradeway.database) { this@transact.block() } }) { raise(unexpected(it)) }

/** A node, template name or track slug is valid when it is not blank and holds no whitespace. */
internal fun isValidToken(value: String): Boolean = value.isNotBlank() && value.none { it.isWhitespace() }

/** The stored node whose value equals [value] ignoring case. */
internal fun findNode(value: String): DatabasePermissionEntity? =
    DatabasePermissionEntity.find { PermissionsTable.value.lowerCase() eq value.lowercase() }.firstOrNull()

/**
 * The node for [value]. If the node does not already exist it will be created (a wildcard node
 * when it ends in `*`), audited and announced.
 */
internal fun CommonGradeway<*>.nodeOf(actor: Actor, audit: AuditRecorder, value: String): DatabasePermissionEntity =
    findNode(value) ?: DatabasePermissionEntity.new {
        this.value = value
        type = PermissionEntity.Type.of(value)
        createdAt = now()
        updatedAt = createdAt
    }.also {
        audit.created(it)
        audit.emit(PermissionNodeCreatedEvent(actor, it.id.value, value, it.type))
    }

/**
 * Decides one resolution level from its nodes and their flags (false = deny): among the nodes that
 * match, the most specific wins (an exact node, then the longer wildcard prefix, `*` last), and a
 * deny beats a grant of equal specificity. Null when no node matches.
 */
internal fun decide(nodes: Iterable<Pair<PermissionEntity, Boolean>>, permission: String): Boolean? =
    nodes.filter { it.first.validatePermission(permission) }
        .maxWithOrNull(compareBy<Pair<PermissionEntity, Boolean>> { it.first.specificity() }.thenBy { !it.second })
        ?.second

private fun PermissionEntity.specificity(): Int =
    if (type == PermissionEntity.Type.NORMAL) Int.MAX_VALUE else value.removeSuffix("*").removeSuffix(".").length

/** The bulk form of a single-set error; the bulk set never fails with PermissionAlreadySet. */
internal fun SetPermissionError.toBulk(): BulkSetPermissionError = when (this) {
    SetPermissionError.Cancelled -> BulkSetPermissionError.Cancelled
    SetPermissionError.EntityNotFound -> BulkSetPermissionError.EntityNotFound
    SetPermissionError.InvalidPermission -> BulkSetPermissionError.InvalidPermission
    SetPermissionError.PermissionAlreadySet -> BulkSetPermissionError.Unexpected(IllegalStateException("Permission already set"))
    is SetPermissionError.Unexpected -> BulkSetPermissionError.Unexpected(throwable)
}

internal fun UnsetPermissionError.toBulk(): BulkUnsetPermissionError = when (this) {
    UnsetPermissionError.Cancelled -> BulkUnsetPermissionError.Cancelled
    UnsetPermissionError.EntityNotFound -> BulkUnsetPermissionError.EntityNotFound
    UnsetPermissionError.PermissionNotSet -> BulkUnsetPermissionError.PermissionsNotSet
    is UnsetPermissionError.Unexpected -> BulkUnsetPermissionError.Unexpected(throwable)
}
