/*
 * Connects console output to the driver system: the driver ignores the environment and passes the
 * logger of its gradeway, cast to CommonGradeway, into a new ConsoleNotificationNotifier.
 */
package dev.sollenix.gradeway.notification.drivers.console

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.driver.Driver
import dev.sollenix.gradeway.driver.adapters.NotificationAdapter
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Environment

/**
 * Driver that writes a one-line description of each notification to the
 * application logger at INFO.
 */
class ConsoleNotificationDriver : Driver(), NotificationAdapter {
  override fun createNotificationNotifier(environment: Environment): NotificationNotifier =
    ConsoleNotificationNotifier((gradeway as CommonGradeway<*>).logger)
}
