/*
 * Exposes the audit log contract under the services-level LogService type.
 */
package dev.sollenix.gradeway.services

import dev.sollenix.gradeway.services.log.AuditLogService

interface LogService : AuditLogService
