/*
 * Sends notifications to the notification drivers listed in the drivers config and keeps each
 * player's opt-in state in the notification store. enable builds the notifier list from the
 * configured driver ids, disable clears it, and reload runs disable and then enable. notify reads
 * the list once and sends the notification to every notifier, first filtering audit notifications
 * by the configured targets and actions. A driver that is missing, has the wrong type or throws
 * while being created is logged and skipped, and enable continues with the rest.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.AuditNotification
import dev.sollenix.gradeway.driver.adapters.NotificationAdapter
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.notification.Notification
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.utilities.Store
import dev.sollenix.gradeway.utilities.toggle
import java.util.UUID

class CommonNotificationManager(
    val gradeway: CommonGradeway<*>,
) : NotificationManager {

    private data class NamedNotifier(
        val driverId: String,
        val notifier: NotificationNotifier,
    )

    /**
     * The list is always replaced as a whole and never mutated, and the volatile field lets notify
     * see the latest replacement.
     */
    @Volatile
    private var notifiers: List<NamedNotifier> = emptyList()

    /**
     * Initializes all configured notification drivers.
     */
    override fun enable(): Either<Throwable, Unit> = either {
        val config = gradeway.configs.driversEntry.config.notification
        /**
         * Returning here leaves the list unchanged, but during reload it has already been emptied
         * by disable.
         */
        if (!config.enabled) return@either

        /**
         * distinct keeps one notifier per id, so ["a","a"] creates one. mapNotNull drops failed
         * drivers, so the logged count can be lower than the configured count.
         */
        notifiers = config.drivers.distinct()
            .mapNotNull { driverId -> createNotifier(driverId) }

        gradeway.logger.info("Enabled ${notifiers.size} notification driver(s).")
    }

    /**
     * Disables all configured notification drivers.
     */
    override fun disable(): Either<Throwable, Unit> = either {
        notifiers = emptyList()
    }

    /**
     * Reloads all configured notification drivers.
     */
    override fun reload(): Either<Throwable, Unit> = either {
        disable().bind()
        enable().bind()
    }

    override fun notify(notification: Notification) {
        // A local snapshot makes the emptiness check and the loop use the same list even if enable
        // or disable runs concurrently.
        val notifiers = notifiers
        if (notifiers.isEmpty() || !isAllowed(notification)) return

        // Each send is wrapped separately so one driver that throws does not stop delivery to the
        // others.
        notifiers.forEach { namedNotifier ->
            runCatching {
                namedNotifier.notifier.notify(notification)
            }.onFailure { exception ->
                gradeway.logger.error(
                    "Failed to send notification '${notification.type}' via driver '${namedNotifier.driverId}': ${exception.localizedMessage}",
                )
            }
        }
    }

    /**
     * A player with no stored entry counts as not receiving.
     */
    override fun isReceiving(uniqueId: UUID): Boolean =
        gradeway.stores.notification.get(uniqueId) ?: false

    override fun setReceiving(uniqueId: UUID, state: Boolean) = either {
        val stored = gradeway.stores.notification.set(uniqueId, state).bind()
        // A false result from the store is turned into an Unexpected error, so callers see a
        // failure instead of a silently unsaved state.
        if (!stored) {
            raise(
                Store.SetError.Unexpected(
                    IllegalStateException("The notification state for '$uniqueId' could not be stored."),
                ),
            )
        }
        // On success the new state is returned to the caller.
        state
    }

    override fun toggleReceiving(uniqueId: UUID) =
        gradeway.stores.notification.toggle(uniqueId)

    private fun createNotifier(driverId: String): NamedNotifier? {
        if (driverId.isBlank()) {
            gradeway.logger.warn("Skipping notification driver with a blank id.")
            return null
        }

        val driver = gradeway.drivers.findDriver(driverId, DriverType.NOTIFICATION) ?: run {
            gradeway.logger.error("Unable to enable notification driver '$driverId': Driver not found.")
            return null
        }

        if (driver !is NotificationAdapter) {
            gradeway.logger.error("Unable to enable notification driver '$driverId': Driver does not implement NotificationAdapter.")
            return null
        }

        // Exceptions from creating the notifier are logged and become null, which mapNotNull in
        // enable then skips.
        return runCatching {
            NamedNotifier(
                driverId,
                driver.createNotificationNotifier(gradeway.environment),
            )
        }.onFailure { exception ->
            gradeway.logger.error("Unable to enable notification driver '$driverId': ${exception.localizedMessage}")
        }.getOrNull()
    }

    private fun isAllowed(notification: Notification): Boolean {
        // Only audit notifications are filtered; every other notification is always allowed.
        val auditNotification = notification as? AuditNotification ?: return true
        val config = gradeway.configs.driversEntry.config.notification

        // An empty list disables that filter. With no targets and actions ["X"], only audit
        // notifications with action X pass, whatever their target type.
        val isTargetAllowed = config.targets.isEmpty() || auditNotification.target.type in config.targets
        val isActionAllowed = config.actions.isEmpty() || auditNotification.action in config.actions

        return isTargetAllowed && isActionAllowed
    }
}
