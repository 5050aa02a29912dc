/*
 * Contract an entity implements to be captured as JSON audit state.
 */
package dev.sollenix.gradeway.audit

import kotlinx.serialization.json.JsonObject

/**
 * A JSON view of an entity's audited state, plus the [Target] it maps onto.
 */
interface Auditable {
    val target: Target

    fun snapshot(): JsonObject
}
