/*
 * Dispatches events to listeners kept in an immutable, priority-sorted list that is replaced as a
 * whole on every change. Writers build a new list under the lock and publish it through the
 * volatile field. fire reads that field once without locking and walks the snapshot. A listener
 * may therefore subscribe or unsubscribe during dispatch without disturbing the current fire call,
 * and the change applies from the next one.
 */
package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventPriority
import dev.sollenix.gradeway.event.EventSubscription
import dev.sollenix.gradeway.platform.Logger
import kotlin.reflect.KClass

class CommonEventManager(private val logger: Logger) : EventManager {
    private val lock = Any()

    @Volatile
    private var subscriptions: List<Subscription<*>> = emptyList()

    override fun <TEvent : Event<*>> subscribe(
        owner: Any,
        type: KClass<TEvent>,
        priority: EventPriority,
        listener: (TEvent) -> Unit,
    ): EventSubscription {
        val subscription = Subscription(owner, type, priority, listener)

        synchronized(lock) {
            // Stable sort by EventPriority's natural order, so equal priorities keep subscription
            // order.
            subscriptions = (subscriptions + subscription)
                .sortedBy { it.priority }
        }

        return subscription
    }

    override fun unsubscribeAll(owner: Any) {
        synchronized(lock) {
            // Owners are matched with equals, removing every subscription of that owner at once.
            subscriptions = subscriptions.filterNot { it.owner == owner }
        }
    }

    override fun <TEvent : Event<*>> fire(event: TEvent) {
        // An exception from one listener is logged and dispatch continues with the next
        // subscription.
        subscriptions.forEach { subscription ->
            try {
                subscription.deliver(event)
            } catch (throwable: Throwable) {
                logger.error("${subscription.owner} failed to handle ${event::class.simpleName}: ${throwable.localizedMessage}")
            }
        }
    }

    private fun remove(subscription: Subscription<*>) {
        synchronized(lock) {
            // Removes the first element equal to this handle; Subscription does not override
            // equals, so only this exact instance is removed.
            subscriptions = subscriptions - subscription
        }
    }

    private inner class Subscription<TEvent : Event<*>>(
        val owner: Any,
        val type: KClass<TEvent>,
        val priority: EventPriority,
        val listener: (TEvent) -> Unit,
    ) : EventSubscription {
        override val isActive: Boolean
            get() = subscriptions.contains(this)

        fun deliver(event: Event<*>) {
            // isInstance also matches subclasses, so a listener for a supertype receives subtype
            // events.
            if (type.isInstance(event)) {
                @Suppress("UNCHECKED_CAST")
                listener(event as TEvent)
            }
        }

        override fun unsubscribe() {
            remove(this)
        }
    }
}
