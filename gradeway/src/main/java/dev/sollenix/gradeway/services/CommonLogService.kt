/*
 * Stores audit log rows in the database through Exposed and reads or deletes them, reporting
 * failures as Arrow Either errors instead of throwing. createAuditLog inserts a row in its own
 * transaction and, only once that insert returns, may send an AuditNotification built from the
 * same actor, snapshot and stored timestamp. Deleting by id first looks the row up with findById
 * and then hands it to the entity overload, which opens a separate transaction for the delete.
 * findByActor always filters by actor type, and also by identifier when the actor has one, with
 * the newest entries first, read at once so they can be used after its transaction.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.AuditNotification
import dev.sollenix.gradeway.audit.Snapshot
import dev.sollenix.gradeway.database.models.log.AuditLogsTable
import dev.sollenix.gradeway.database.models.log.DatabaseAuditLogEntity
import dev.sollenix.gradeway.entity.log.AuditLogEntity
import dev.sollenix.gradeway.services.log.AuditLogService
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.jdbc.SizedCollection
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

public class CommonLogService(public val gradeway: CommonGradeway<*>) : LogService {
    override fun createAuditLog(
        actor: Actor,
        action: String,
        snapshot: Snapshot,
    ): Either<AuditLogService.CreateAuditLogError, DatabaseAuditLogEntity> = either {
        // Any throwable from the insert, including database errors, becomes an Unexpected error.
        // This means no notification is sent for a row that was not stored.
        val entity = try {
            transaction(gradeway.database) {
                DatabaseAuditLogEntity.new {
                    actorType = actor.type
                    actorIdentifier = actor.identifier()
                    targetType = snapshot.target.type
                    targetId = snapshot.target.id
                    targetSecondaryId = snapshot.target.secondaryId
                    timestamp = Instant.now()
                    this.action = action
                    // Before and after are stored as their toString() text, and a null side stays
                    // null in the row.
                    before = snapshot.before?.toString()
                    after = snapshot.after?.toString()
                }
            }
        } catch (e: Throwable) {
            raise(AuditLogService.CreateAuditLogError.Unexpected(e))
        }

        // The notify flag is read on each call rather than being cached here.
        if (gradeway.configs.gradewayEntry.config.auditLog.notify) {
            gradeway.notifications.notify(
                AuditNotification(
                    actor = actor,
                    action = action,
                    target = snapshot.target,
                    before = snapshot.before,
                    after = snapshot.after,
                    timestamp = entity.timestamp,
                )
            )
        }

        entity
    }

    override fun deleteAuditLog(id: UUID): Either<AuditLogService.DeleteAuditLogError, Unit> = either {
        val entity = findById(id) ?: raise(AuditLogService.DeleteAuditLogError.EntityNotFound)
        deleteAuditLog(entity).bind()
    }

    override fun deleteAuditLog(entity: AuditLogEntity): Either<AuditLogService.DeleteAuditLogError, Unit> = either {
        // Only database-backed entities can be deleted. Any other AuditLogEntity yields Unexpected
        // without touching the database.
        if (entity !is DatabaseAuditLogEntity) {
            raise(
                AuditLogService.DeleteAuditLogError.Unexpected(
                    Throwable("Entity is not a type of DatabaseAuditLogEntity")
                )
            )
        }

        try {
            transaction(gradeway.database) {
                entity.delete()
            }
        } catch (e: Throwable) {
            raise(AuditLogService.DeleteAuditLogError.Unexpected(e))
        }
    }

    override fun findById(id: UUID): DatabaseAuditLogEntity? = transaction(gradeway.database) {
        DatabaseAuditLogEntity.findById(id)
    }

    override fun findByActor(actor: Actor): SizedIterable<DatabaseAuditLogEntity> {
        val identifier = actor.identifier()

        return transaction(gradeway.database) {
            SizedCollection(DatabaseAuditLogEntity.find {
                val byType = AuditLogsTable.actorType eq actor.type
                // A null identifier matches every row of that actor type, whoever the individual
                // actor was.
                if (identifier == null) byType else byType and (AuditLogsTable.actorIdentifier eq identifier)
            }.orderBy(AuditLogsTable.timestamp to SortOrder.DESC).toList())
        }
    }
}
