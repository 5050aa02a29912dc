/*
 * Chooses the notification store on each call: persistent per-player data when the flag returns
 * true, otherwise an in-memory store.
 */
package dev.sollenix.gradeway.bukkit.platform

import dev.sollenix.gradeway.bukkit.platform.stores.BukkitPersistentNotificationStore
import dev.sollenix.gradeway.platform.Stores
import dev.sollenix.gradeway.platform.stores.MemoryUuidBooleanStore
import dev.sollenix.gradeway.utilities.Store
import java.util.UUID

class BukkitStores(private val persistentNotifications: () -> Boolean) : Stores {
  private val persistentNotificationStore = BukkitPersistentNotificationStore()
  private val memoryNotificationStore = MemoryUuidBooleanStore()

  /**
   * Toggling the flag switches stores without copying any entries between them.
   */
  override val notification: Store<UUID, Boolean> get() =
    if (persistentNotifications()) persistentNotificationStore else memoryNotificationStore
}
