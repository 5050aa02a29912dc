/*
 * Fires events locally and relays post-events to other servers over messaging, using one JSON
 * setup with an "@type" class discriminator. Local post-events are published first and then fired,
 * inside a single scheduled task. Payloads from other servers are decoded, tagged with a remote
 * origin and fired in their own task. Failures in encoding, decoding and scheduling are logged,
 * not thrown.
 */
package dev.sollenix.gradeway.event

import arrow.core.raise.Raise
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.messaging.payloads.EventPayload
import dev.sollenix.gradeway.messaging.payloads.MessagingPayload
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json

private val postEventSerializer = PolymorphicSerializer(PostEvent::class)

private val eventJson = Json {
    serializersModule = postEventSerializersModule
    classDiscriminator = "@type"
}

/**
 * Fires the event and raises the given error only if listeners left the result at Cancel; Allow
 * returns normally.
 */
fun <E> Raise<E>.fireCancellable(gradeway: CommonGradeway<*>, event: Event<Event.CancelledResult>, cancelled: E) {
    gradeway.events.fire(event)
    if (event.result == Event.CancelledResult.Cancel) raise(cancelled)
}

fun CommonGradeway<*>.dispatchPostEvents(postEvents: List<PostEvent>) {
    if (postEvents.isEmpty()) return
    // The caches drop what the change touched at once, so a check right after it is current.
    postEvents.forEach(caches::invalidate)

    // Each event is relayed before local listeners see it, all in one task; eventCount only
    // appears in the failure log.
    schedule(postEvents.size) {
        for (event in postEvents) {
            relay(event)
            events.fire(event)
        }
    }
}

// Events published by this server itself are ignored.
fun CommonGradeway<*>.handleRemoteEvent(payload: MessagingPayload) {
    if (payload !is EventPayload) return
    if (payload.serverId == messaging.serverId) return

    runCatching { eventJson.decodeFromString(postEventSerializer, payload.event) }
        .onSuccess { event ->
            event.origin = EventOrigin.Remote(payload.serverId)
            caches.invalidate(event)
            schedule(1) {
                events.fire(event)
            }
        }
        .onFailure {
            logger.error("Failed to decode a relayed event: ${it.localizedMessage}")
        }
}

// Publishes the event to the other servers over messaging.
private fun CommonGradeway<*>.relay(event: PostEvent) {
    runCatching { eventJson.encodeToString(postEventSerializer, event) }
        .onSuccess { messaging.publish(EventPayload(messaging.serverId, it)) }
        .onFailure { logger.error("Failed to relay ${event::class.simpleName}: ${it.localizedMessage}") }
}

private fun CommonGradeway<*>.schedule(eventCount: Int, task: () -> Unit) {
    runCatching { scheduler.runTask(task) }
        .onFailure { logger.error("Failed to schedule $eventCount event(s): ${it.localizedMessage}") }
}
