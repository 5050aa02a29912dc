/*
 * Keeps one pending action per actor until it is confirmed, cancelled or expires.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor

class CommonConfirmationManager(val gradeway: CommonGradeway<*>) : ConfirmationManager {
    override fun request(actor: Actor, action: () -> Unit) {
        TODO("Step 7")
    }

    override fun confirm(actor: Actor): Either<ConfirmationManager.ConfirmError, Unit> {
        TODO("Step 7")
    }

    override fun cancel(actor: Actor): Boolean {
        TODO("Step 7")
    }
}
