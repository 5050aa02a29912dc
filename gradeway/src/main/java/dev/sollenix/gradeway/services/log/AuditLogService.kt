/*
 * Defines how audit entries are created, deleted and looked up. Each entry is built from an Actor,
 * an action string and a Snapshot. Failures come back as the sealed error types below, so callers
 * can match every case exhaustively.
 */
package dev.sollenix.gradeway.services.log

import arrow.core.Either

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Snapshot
import dev.sollenix.gradeway.entity.log.AuditLogEntity

import java.util.UUID

import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface AuditLogService {
    fun createAuditLog(actor: Actor, action: String, snapshot: Snapshot): Either<CreateAuditLogError, AuditLogEntity>
    fun deleteAuditLog(id: UUID): Either<DeleteAuditLogError, Unit>
    fun deleteAuditLog(entity: AuditLogEntity): Either<DeleteAuditLogError, Unit>

    fun findById(id: UUID): AuditLogEntity?
    fun findByActor(actor: Actor): SizedIterable<AuditLogEntity>

    sealed interface CreateAuditLogError {
        data class Unexpected(val throwable: Throwable) : CreateAuditLogError
    }

    /**
     * Deletion fails with EntityNotFound when no entry matches; any other Throwable is wrapped in
     * Unexpected.
     */
    sealed interface DeleteAuditLogError {
        data object EntityNotFound : DeleteAuditLogError

        data class Unexpected(val throwable: Throwable) : DeleteAuditLogError
    }
}
