/*
 * Keeps each player's notification flag as a boolean in the player's persistent data container
 * under one namespaced key. Every operation first looks the UUID up among online players. A UUID
 * with no online player makes set and unset return false, and get return false rather than null.
 */
package dev.sollenix.gradeway.bukkit.platform.stores

import arrow.core.Either
import arrow.core.raise.catch
import arrow.core.raise.either
import dev.sollenix.gradeway.utilities.Store
import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.persistence.PersistentDataType
import java.util.UUID

class BukkitPersistentNotificationStore : Store<UUID, Boolean> {
  companion object {
    private val KEY = NamespacedKey.fromString("gradeway:notification_store")!!
  }

  override fun set(key: UUID, value: Boolean): Either<Store.SetError, Boolean> = either {
    val player = Bukkit.getPlayer(key) ?: return@either false
    catch({
      player.persistentDataContainer.set(KEY, PersistentDataType.BOOLEAN, value)
    }) { raise(Store.SetError.Unexpected(it)) }
    true
  }

  override fun unset(key: UUID): Either<Store.UnsetError, Boolean> = either {
    val player = Bukkit.getPlayer(key) ?: return@either false
    catch({
      player.persistentDataContainer.remove(KEY)
    }) { raise(Store.UnsetError.Unexpected(it)) }
    true
  }

  override fun get(key: UUID): Boolean? {
    val player = Bukkit.getPlayer(key) ?: return false
    // A missing key and an error while reading both yield null.
    return runCatching { player.persistentDataContainer.get(KEY, PersistentDataType.BOOLEAN) }.getOrNull()
  }

  override fun clear(): Either<Store.ClearError, Unit> = either {
    // Clearing every player's data is not supported, so this always fails with an Unexpected
    // error.
    raise(Store.ClearError.Unexpected(Throwable("Unable to clear data on persistent bukkit store.")))
  }
}
