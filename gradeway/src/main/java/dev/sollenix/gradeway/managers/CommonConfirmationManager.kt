/*
 * Keeps one pending action per actor until it is confirmed, cancelled or expires. Requests expire
 * after TIMEOUT, measured with gradeway.now; an expired action is dropped without running.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.catch
import arrow.core.raise.either
import arrow.core.raise.ensure
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

class CommonConfirmationManager(val gradeway: CommonGradeway<*>) : ConfirmationManager {
    private class Pending(val action: () -> Unit, val expiresAt: Instant)

    private val pending = ConcurrentHashMap<Actor, Pending>()

    override fun request(actor: Actor, action: () -> Unit) {
        pending[actor] = Pending(action, gradeway.now() + TIMEOUT)
    }

    /** The action is removed before it runs, so it runs at most once even if it fails. */
    override fun confirm(actor: Actor): Either<ConfirmationManager.ConfirmError, Unit> = either {
        val request = pending.remove(actor) ?: raise(ConfirmationManager.ConfirmError.NothingPending)
        ensure(gradeway.now() <= request.expiresAt) { ConfirmationManager.ConfirmError.Expired }
        catch({ request.action() }) { raise(ConfirmationManager.ConfirmError.Unexpected(it)) }
    }

    override fun cancel(actor: Actor): Boolean = pending.remove(actor) != null

    companion object {
        /** How long a request waits; the confirmation prompt names the same 30 seconds. */
        val TIMEOUT: Duration = Duration.ofSeconds(30)
    }
}
