package dev.sollenix.gradeway.driver.adapters

import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Environment

/**
 * Adapter for notification driver integration.
 */
interface NotificationAdapter {
    /**
     * Creates a notification notifier instance.
     *
     * @param environment The environment to use.
     * @return The notification notifier instance.
     */
    fun createNotificationNotifier(environment: Environment): NotificationNotifier
}
