/*
 * Contract an entity implements to be captured as JSON audit state.
 * `withSnapshot` captures an Auditable's JSON state around an in-place mutation to build a
 * before/after Snapshot.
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

/**
 * Mutates this entity through [block], then seals a [Snapshot] of its before/after state.
 *
 * @param block The mutation to apply between the "before" and "after" snapshots.
 * @return A [Snapshot] with the same [target][Auditable.target], the state before [block], and
 * the state after.
 */
inline fun <T : Auditable> T.withSnapshot(block: (T) -> Unit): Snapshot {
    val before = snapshot()

    block(this)

    // target is read only after block runs, so a block that changes the target yields the new one.
    return Snapshot(target = target, before = before, after = snapshot())
}
