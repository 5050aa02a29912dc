package dev.sollenix.gradeway.audit

/** One changed field of an update, with both values rendered for display. */
public data class AuditFieldChange(
    val field: String,
    val before: String?,
    val after: String?,
)
