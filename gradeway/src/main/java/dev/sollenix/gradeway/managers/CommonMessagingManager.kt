/*
 * Relays payloads between servers through the messaging driver named in drivers.toml. With no
 * driver named, messaging is off: publish sends nothing and returns false, and listeners are kept
 * but never called. Listeners stay subscribed until unload.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.messaging.payloads.MessagingPayload
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class CommonMessagingManager(val gradeway: CommonGradeway<*>) : MessagingManager {
    /** Random per process, so a server recognises and drops its own payloads. */
    override val serverId: String = UUID.randomUUID().toString()

    private val listeners = CopyOnWriteArrayList<(MessagingPayload) -> Unit>()

    override fun load(): Either<Throwable, Unit> = either { }

    override fun unload(): Either<Throwable, Unit> = either {
        listeners.clear()
    }

    override fun enable(): Either<Throwable, Unit> = either {
        val driverId = gradeway.configs.driversEntry.config.messaging.driver
        if (driverId.isBlank()) {
            gradeway.logger.info("Messaging is off: no messaging driver is configured.")
            return@either
        }
        TODO("Step 6")
    }

    override fun disable(): Either<Throwable, Unit> = either { }

    override fun reload(): Either<Throwable, Unit> = either {
        disable().bind()
        enable().bind()
    }

    override fun publish(payload: MessagingPayload): Boolean = false

    override fun subscribe(listener: (MessagingPayload) -> Unit) {
        listeners += listener
    }
}
