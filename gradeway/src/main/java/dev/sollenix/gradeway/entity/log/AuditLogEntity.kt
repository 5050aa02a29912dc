/*
 * Read-only view of one audit record: the actor, the target and an optional secondary target, the
 * time, the action, and optional before and after text.
 */
package dev.sollenix.gradeway.entity.log

import java.time.Instant
import java.util.UUID

interface AuditLogEntity {
    val actorType: String
    val actorIdentifier: String?
    val targetType: String
    val targetId: UUID
    val targetSecondaryId: UUID?
    val timestamp: Instant
    val action: String
    val before: String?
    val after: String?
}
