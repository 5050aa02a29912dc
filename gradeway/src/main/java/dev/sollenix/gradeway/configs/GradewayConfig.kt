/*
 * Describes config.toml, the general settings: the audit log and the update checker. Every key
 * has a default, so a key left out of the file keeps its default.
 */
package dev.sollenix.gradeway.configs

import com.akuleshov7.ktoml.annotations.TomlComments
import kotlinx.serialization.Serializable

@Serializable
data class GradewayConfig(
    override val version: Int = LATEST_VERSION,
    val auditLog: AuditLog = AuditLog(),
    val updateChecker: UpdateChecker = UpdateChecker(),
) : BaseConfig {
    @Serializable
    data class AuditLog(
        @TomlComments("When enabled, every change is written to the audit log.")
        val enabled: Boolean = true,

        @TomlComments("When enabled, every audit log entry is also sent to the notification drivers.")
        val notify: Boolean = true,
    )

    @Serializable
    data class UpdateChecker(
        @TomlComments("When enabled, Gradeway checks for new releases.")
        val enabled: Boolean = true,

        @TomlComments("Hours between two checks; values below 1 count as 1.")
        val intervalHours: Long = 6,
    )

    companion object {
        const val LATEST_VERSION = 1
    }
}
