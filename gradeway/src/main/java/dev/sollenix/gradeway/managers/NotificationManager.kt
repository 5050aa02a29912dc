package dev.sollenix.gradeway.managers

import arrow.core.Either
import dev.sollenix.gradeway.notification.Notification
import dev.sollenix.gradeway.utilities.Store
import dev.sollenix.gradeway.utilities.lifecycle.Disableable
import dev.sollenix.gradeway.utilities.lifecycle.Enableable
import dev.sollenix.gradeway.utilities.lifecycle.Reloadable
import java.util.UUID

/**
 * Manages delivery of [Notification] messages and whether each subject receives them.
 */
interface NotificationManager : Enableable, Disableable, Reloadable {
    /** `true` if [uniqueId] receives notifications. */
    fun isReceiving(uniqueId: UUID): Boolean

    /** Sets whether [uniqueId] receives notifications to [state]. */
    fun setReceiving(uniqueId: UUID, state: Boolean): Either<Store.SetError, Boolean>

    /** Toggles [uniqueId]'s receiver state and returns the new value. */
    fun toggleReceiving(uniqueId: UUID): Either<Store.SetError, Boolean>

    /** Delivers [notification]. */
    fun notify(notification: Notification)
}
