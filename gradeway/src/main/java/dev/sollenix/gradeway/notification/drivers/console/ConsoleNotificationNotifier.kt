/*
 * Turns each notification into one INFO log line that starts with "[notification]".
 */
package dev.sollenix.gradeway.notification.drivers.console

import dev.sollenix.gradeway.audit.AuditNotification
import dev.sollenix.gradeway.notification.Notification
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Logger

class ConsoleNotificationNotifier(
  private val logger: Logger,
) : NotificationNotifier {
  override fun notify(notification: Notification) {
    logger.info(format(notification))
  }

  /**
   * Audit notifications show their summary; every other notification falls back to its type,
   * giving "[notification] <type>".
   */
  private fun format(notification: Notification): String = when (notification) {
    is AuditNotification -> "[notification] ${notification.summary}"
    else -> "[notification] ${notification.type}"
  }
}
