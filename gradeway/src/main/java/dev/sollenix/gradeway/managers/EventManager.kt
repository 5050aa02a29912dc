package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventPriority
import dev.sollenix.gradeway.event.EventSubscription

/**
 * Manages event subscriptions and dispatches events to subscribers.
 *
 * Subscribe with [subscribe] (or the `inline reified` extension), fire events with [fire],
 * and release all of a subscriber's listeners with [unsubscribeAll].
 */
interface EventManager {
    /**
     * Subscribes [listener] to every event of [type] with the given [priority]. [owner] tags the
     * subscription so it can be bulk-removed with [unsubscribeAll].
     *
     * @return the [EventSubscription] handle.
     */
    fun <TEvent : Event<*>> subscribe(
        owner: Any,
        type: kotlin.reflect.KClass<TEvent>,
        priority: EventPriority = EventPriority.NORMAL,
        listener: (TEvent) -> Unit,
    ): EventSubscription

    /** Removes every subscription registered by [owner]. */
    fun unsubscribeAll(owner: Any)

    /** Dispatches [event] to the registered subscribers. */
    fun <TEvent : Event<*>> fire(event: TEvent)
}

/**
 * Subscribes to every event of type [TEvent]. See [EventManager.subscribe].
 */
inline fun <reified TEvent : Event<*>> EventManager.subscribe(
    owner: Any,
    priority: EventPriority = EventPriority.NORMAL,
    noinline listener: (TEvent) -> Unit,
): EventSubscription = subscribe(owner, TEvent::class, priority, listener)
