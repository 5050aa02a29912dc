/*
 * Buffers audit entries and post-events in memory during an operation, then hands them off on
 * request. The snapshot is taken at call time, so `updated` must run after the change, with a
 * `before` snapshot taken earlier. `write` persists each entry only when the audit log is enabled.
 * `dispatch` sends the queued events. Neither method clears its buffer.
 * `audited` wraps a raising block in Arrow's either with a fresh recorder, and runs the recorder's
 * write and then dispatch against this gradeway only when the result is Right.
 */
package dev.sollenix.gradeway.audit

import arrow.core.Either
import arrow.core.raise.Raise
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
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

        val config = gradeway.configs.gradewayEntry.config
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

/**
 * Runs [block] with an [AuditRecorder] against [this]. Only when the block succeeds (right-biased)
 * is everything the recorder staged written and dispatched; a failed block writes nothing.
 */
inline fun <E, T> CommonGradeway<*>.audited(
    actor: Actor,
    crossinline block: Raise<E>.(AuditRecorder) -> T,
): Either<E, T> {
    val recorder = AuditRecorder()

    // The Either goes back unchanged, so the caller sees the block's own error or value.
    return either { block(recorder) }.also { result ->
        if (result.isRight()) {
            recorder.write(gradeway = this, actor = actor)
            recorder.dispatch(gradeway = this)
        }
    }
}
