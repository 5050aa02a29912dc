/*
 * Maps an audit log row onto the AuditLogEntity interface through Exposed's DAO layer. Each
 * property delegates to a column of AuditLogsTable, so reads come from the row and assignments are
 * staged until Exposed flushes them within a transaction.
 */
package dev.sollenix.gradeway.database.models.log

import dev.sollenix.gradeway.entity.log.AuditLogEntity
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass

/**
 * An Exposed UUIDEntity that represents a row from the audit logs table.
 */
class DatabaseAuditLogEntity(id: EntityID<UUID>) : UUIDEntity(id), AuditLogEntity {
    /**
     * Entry point for creating and querying entities, such as new or findById, all bound to
     * AuditLogsTable.
     */
    companion object : UUIDEntityClass<DatabaseAuditLogEntity>(AuditLogsTable)

    override var actorType by AuditLogsTable.actorType
    override var actorIdentifier by AuditLogsTable.actorIdentifier

    override var targetType by AuditLogsTable.targetType
    override var targetId by AuditLogsTable.targetId
    override var targetSecondaryId by AuditLogsTable.targetSecondaryId

    override var action by AuditLogsTable.action
    override var timestamp by AuditLogsTable.timestamp

    override var before by AuditLogsTable.before
    override var after by AuditLogsTable.after
}
