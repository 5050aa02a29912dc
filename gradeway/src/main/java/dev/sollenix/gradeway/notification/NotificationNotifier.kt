/*
 * Lets a driver receive each notification; as a fun interface, a lambda can implement it.
 */
package dev.sollenix.gradeway.notification

/**
 * Per-notification delivery hook. Drivers construct one of these inside
 * a [dev.sollenix.gradeway.driver.adapters.NotificationAdapter]'s
 * `createNotificationNotifier`.
 */
fun interface NotificationNotifier {
  fun notify(notification: Notification)
}
