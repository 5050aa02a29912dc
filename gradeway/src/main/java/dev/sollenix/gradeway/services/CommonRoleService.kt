/*
 * Snapshots the roles matched by a query before a change and compares them afterwards. It queries
 * and refreshes entities directly, so callers run it inside an Exposed transaction.
 */
package dev.sollenix.gradeway.services

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.AuditRecorder
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.events.role.RoleDefaultChangedEvent
import org.jetbrains.exposed.v1.core.Op

/**
 * Runs [block], then records an audit update for each role matched by [where] and emits a
 * [RoleDefaultChangedEvent] for any role whose default flag changed.
 */
private inline fun <T> auditDefaultChanges(
    actor: Actor,
    audit: AuditRecorder,
    where: Op<Boolean>,
    block: () -> T,
): T {
    // The role set is fixed before block runs, so roles that match where only after the change are
    // not audited.
    val roles = DatabaseRoleEntity.find(where).toList()

    val before = roles.associateWith { it.snapshot() }
    val wasDefault = roles.associateWith { it.isDefault }

    val result = block()

    roles.forEach { role ->
        role.refresh()

        audit.updated(role, before.getValue(role))

        // This compares against the flag saved before block. For example, false before and true
        // after emits one event carrying true.
        if (wasDefault.getValue(role) != role.isDefault) {
            audit.emit(RoleDefaultChangedEvent(actor, role.id.value, role.isDefault))
        }
    }

    return result
}
