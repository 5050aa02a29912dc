/*
 * Plugs the in-game notifier into the driver system. Each createNotificationNotifier call builds a
 * fresh IngameNotificationNotifier that shares the platform given at construction.
 */
package dev.sollenix.gradeway.notification.drivers.ingame

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.driver.Driver
import dev.sollenix.gradeway.driver.adapters.NotificationAdapter
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Environment

public class IngameNotificationDriver<TPlayer>(
    private val platform: IngameNotificationPlatform<TPlayer>,
) : Driver(), NotificationAdapter {
    /**
     * The cast throws ClassCastException unless the inherited gradeway is a CommonGradeway.
     */
    override fun createNotificationNotifier(environment: Environment): NotificationNotifier =
        IngameNotificationNotifier(gradeway as CommonGradeway<*>, platform)

    public companion object {
        public const val ID: String = "ingame"
    }
}
