/*
 * Wraps a raising block in Arrow's either with a fresh recorder, and runs the recorder's write and
 * then dispatch against this gradeway only when the result is Right.
 */
package dev.sollenix.gradeway.audit

import arrow.core.Either
import arrow.core.raise.Raise
import arrow.core.raise.either

import dev.sollenix.gradeway.CommonGradeway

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
