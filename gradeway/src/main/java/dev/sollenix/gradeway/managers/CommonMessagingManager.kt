/*
 * Relays payloads between servers through the messaging driver named in drivers.toml. With no
 * driver named, messaging is off: publish sends nothing and returns false, and listeners are kept
 * but never called. Listeners stay subscribed until unload. Payloads travel on
 * MessagingConstants.SYNC_CHANNEL, encoded by a MessagingCodec built from the environment; one
 * that fails verification or decoding is dropped with a warning. A CacheFlushPayload flushes this
 * server's caches before the listeners see it.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.constants.MessagingConstants
import dev.sollenix.gradeway.driver.adapters.MessagingAdapter
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.messaging.MessagingBroker
import dev.sollenix.gradeway.messaging.MessagingCodec
import dev.sollenix.gradeway.messaging.payloads.CacheFlushPayload
import dev.sollenix.gradeway.messaging.payloads.MessagingPayload
import dev.sollenix.gradeway.throwables.driver.DriverNotFoundThrowable
import dev.sollenix.gradeway.throwables.driver.DriverUnsupportedAdapterThrowable
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class CommonMessagingManager(val gradeway: CommonGradeway<*>) : MessagingManager {
    /** Random per process, so a server recognises and drops its own payloads. */
    override val serverId: String = UUID.randomUUID().toString()

    private val listeners = CopyOnWriteArrayList<(MessagingPayload) -> Unit>()

    /** Both set by enable and cleared by disable; null while messaging is off. */
    @Volatile
    private var broker: MessagingBroker? = null
    private var codec = MessagingCodec(null, null)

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
        val driver = gradeway.drivers.findDriver(driverId, DriverType.MESSAGING) ?: raise(DriverNotFoundThrowable(driverId))
        if (driver !is MessagingAdapter) raise(DriverUnsupportedAdapterThrowable(driverId, MessagingAdapter::class))
        val environment = gradeway.environment
        codec = Either.catch { MessagingCodec.from(environment) }.bind()
        broker = Either.catch {
            driver.createMessagingBroker(environment).also { it.subscribe(MessagingConstants.SYNC_CHANNEL, ::receive) }
        }.bind()
    }

    override fun disable(): Either<Throwable, Unit> = Either.catch {
        broker?.close()
        broker = null
    }

    override fun reload(): Either<Throwable, Unit> = either {
        disable().bind()
        enable().bind()
    }

    override fun publish(payload: MessagingPayload): Boolean {
        val broker = broker ?: return false
        return runCatching { broker.publish(MessagingConstants.SYNC_CHANNEL, codec.encode(payload)) }
            .onFailure { gradeway.logger.error("Failed to publish a ${payload::class.simpleName}: ${it.localizedMessage}") }
            .isSuccess
    }

    override fun subscribe(listener: (MessagingPayload) -> Unit) {
        listeners += listener
    }

    /** Called on the broker's thread for each message on the channel. */
    private fun receive(data: ByteArray) {
        val payload = codec.decode(data)
            ?: return gradeway.logger.warn("Dropped a messaging payload that failed verification or decoding.")
        if (payload is CacheFlushPayload) gradeway.caches.invalidateAll()
        listeners.forEach { listener ->
            runCatching { listener(payload) }
                .onFailure { gradeway.logger.error("A messaging listener failed: ${it.localizedMessage}") }
        }
    }
}
