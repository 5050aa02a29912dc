/*
 * Declares pending confirmations: a destructive command stores its action per actor, and the
 * confirm command runs it. A newer request replaces an older one of the same actor.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor

interface ConfirmationManager {
    sealed interface ConfirmError {
        data object NothingPending : ConfirmError
        data object Expired : ConfirmError
        data class Unexpected(val throwable: Throwable) : ConfirmError
    }

    /** Stores [action] until [actor] confirms or cancels it, or it expires. */
    fun request(actor: Actor, action: () -> Unit)

    /** Runs and removes the action [actor] has pending. */
    fun confirm(actor: Actor): Either<ConfirmError, Unit>

    /** Removes the action [actor] has pending; false when there was none. */
    fun cancel(actor: Actor): Boolean
}
