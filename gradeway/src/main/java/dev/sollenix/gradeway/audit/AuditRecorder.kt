/*
 * Buffers audit entries and post-events in memory during an operation, then hands them off on
 * request. The snapshot is taken at call time, so `updated` must run after the change, with a
 * `before` snapshot taken earlier. `write` persists each entry only when the audit log is enabled.
 * `dispatch` sends the queued events. Neither method clears its buffer.
 */
package dev.sollenix.gradeway.audit

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.configs.GradewayConfig
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.event.dispatchPostEvents
import kotlinx.serialization.json.JsonObject

/**
 * Collects audit entries and post-events, then writes and dispatches them on request.
 */
public class AuditRecorder {

    /**
     * Each entry pairs an action name with its snapshot, kept in call order so logs are written in
     * the order they were recorded.
     */
    private val entries = mutableListOf<Pair<String, Snapshot>>()
    private val postEvents = mutableListOf<PostEvent>()

    /** Audit a freshly-created [entity]. */
    public fun created(entity: Auditable) {
        entries += "create" to Snapshot.created(entity)
    }

    /** Audit a removal, capturing [entity]'s final state. */
    public fun deleted(entity: Auditable) {
        entries += "delete" to Snapshot.deleted(entity)
    }

    /**
     * Audit a mutation of [entity] from the [before] snapshot. Call it AFTER the update has been
     * applied; an update that changed nothing is not recorded.
     */
    public fun updated(entity: Auditable, before: JsonObject) {
        val after = entity.snapshot()
        // The comparison covers every key. An update that touches only `updatedAt` is still
        // recorded, even though `AuditNotification.changes` hides that field.
        if (before != after) entries += "update" to Snapshot(entity.target, before, after)
    }

    /** Queue a [PostEvent] for [dispatch]. */
    public fun emit(event: PostEvent) {
        postEvents += event
    }

    /** Dispatch queued [PostEvent]s. */
    public fun dispatch(gradeway: CommonGradeway<*>) {
        // Passes a copy, so later `emit` calls do not alter the list being dispatched.
        gradeway.dispatchPostEvents(postEvents.toList())
    }

    /** Persist queued entries if the audit log is enabled. */
    public fun write(gradeway: CommonGradeway<*>, actor: Actor) {
        if (entries.isEmpty()) return

        // This cast throws if the configured entry is not a `GradewayConfig`.
        val config = gradeway.configs.gradewayEntry.config as GradewayConfig
        if (!config.auditLog.enabled) return

        for ((action, snapshot) in entries) {
            // A failed write is logged as a warning, and the loop goes on to the remaining
            // entries.
            gradeway.logs.createAuditLog(actor, action, snapshot).onLeft { error ->
                gradeway.logger.warn("Failed to write audit log '$action' for ${snapshot.target.type} '${snapshot.target.id}': $error")
            }
        }
    }
}
