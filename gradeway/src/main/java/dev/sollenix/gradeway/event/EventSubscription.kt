/*
 * Handle that reports whether a subscription is active and can end it.
 */
package dev.sollenix.gradeway.event

interface EventSubscription {
	val isActive: Boolean
	fun unsubscribe()
}
