@file:JvmName("EventManagerKt")

package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventPriority
import dev.sollenix.gradeway.event.EventSubscription

/**
 * Subscribes to every event of type [TEvent]. See [EventManager.subscribe].
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified TEvent : Event<*>> EventManager.subscribe(
    owner: Any,
    priority: EventPriority = EventPriority.NORMAL,
    noinline listener: (TEvent) -> Unit,
): EventSubscription = subscribe(owner, TEvent::class as kotlin.reflect.KClass<TEvent>, priority, listener)
