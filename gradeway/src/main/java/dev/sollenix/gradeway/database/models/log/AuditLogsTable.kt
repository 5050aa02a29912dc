/*
 * Defines the audit log table schema on a UUIDTable, whose base class supplies the UUID primary
 * key. Each row records who acted, which record was targeted, when, what action happened, and
 * optional before and after text snapshots.
 */
package dev.sollenix.gradeway.database.models.log

import dev.sollenix.gradeway.constants.TableConstants
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable
import org.jetbrains.exposed.v1.core.java.javaUUID
import org.jetbrains.exposed.v1.javatime.timestamp

/**
 * An Exposed UUIDTable that stores the audit log records.
 */
object AuditLogsTable : UUIDTable(TableConstants.AUDIT_LOGS_TABLE_NAME) {
    val actorType: Column<String> = varchar("actor_type", 32)
    /**
     * Nullable, so a row may carry an actor type with no identifier.
     */
    val actorIdentifier: Column<String?> = varchar("actor_identifier", 255).nullable()

    val targetType: Column<String> = varchar("target_type", 32)
    val targetId: Column<UUID> = javaUUID("target_id")
    /**
     * Nullable for actions that involve only one target identifier.
     */
    val targetSecondaryId: Column<UUID?> = javaUUID("target_secondary_id").nullable()

    val timestamp: Column<Instant> = timestamp("timestamp")
    val action: Column<String> = varchar("action", 64)

    val before: Column<String?> = text("before").nullable()
    val after: Column<String?> = text("after").nullable()
}
