/*
 * Pairs a Target with optional before and after JSON states; the factories set one side to null to
 * mark a creation or a deletion.
 */
package dev.sollenix.gradeway.audit

import kotlinx.serialization.json.JsonObject

/**
 * The serialised change to a single audited aggregate, captured before and after a mutation.
 * `before` is `null` when the entity was created; `after` is `null` when it was deleted.
 */
data class Snapshot(
    val target: Target,
    val before: JsonObject?,
    val after: JsonObject?,
) {
    /**
     * Both factories call snapshot() on the entity as it is now, so created belongs after the
     * creation and deleted before the removal.
     */
    companion object {
        /** A [Snapshot] for an entity that was just created (no prior state). */
        fun created(entity: Auditable): Snapshot = Snapshot(target = entity.target, before = null, after = entity.snapshot())

        /** A [Snapshot] for an entity that was just deleted (no resulting state). */
        fun deleted(entity: Auditable): Snapshot = Snapshot(target = entity.target, before = entity.snapshot(), after = null)
    }
}
