/*
 * Connects the players of a Bukkit server to Gradeway. On join the server's permissible is swapped
 * for GradewayPermissibleBase so every permission check asks Gradeway, operator status is taken
 * away while disableOp is set, the player's row is created (with the default roles) or renamed,
 * and a player holding UpdateMessages.PERMISSION is told about a newer release. On quit the
 * original permissible is put back.
 */
package dev.sollenix.gradeway.bukkit.listener

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.bukkit.config.BukkitPlatformConfig
import dev.sollenix.gradeway.bukkit.permission.GradewayPermissibleBase
import dev.sollenix.gradeway.update.UpdateMessages
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

class PlayerConnectionListener(private val gradeway: CommonGradeway<BukkitPlatformConfig>) : Listener {
    /** The permissible each connected player had before Gradeway's, by player. */
    private val originals = ConcurrentHashMap<UUID, Any>()

    /** Runs first, so listeners of later priorities already see Gradeway's permissions. */
    @EventHandler(priority = EventPriority.LOWEST)
    fun onJoin(event: PlayerJoinEvent) {
        val player = event.player
        connect(player)
        if (gradeway.configs.platformEntry.config.disableOp && player.isOp) player.isOp = false
        storePlayer(player)
        val latest = gradeway.updates.latestRelease
        if (latest != null && gradeway.updates.isUpdateAvailable && player.hasPermission(UpdateMessages.PERMISSION)) {
            player.sendMessage(UpdateMessages.available(gradeway.updates.currentVersion, latest.version, clickable = true))
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun onQuit(event: PlayerQuitEvent) = disconnect(event.player)

    /** A player seen for the first time is created as the system; a new name is stored. */
    private fun storePlayer(player: Player) {
        val existing = gradeway.players.findById(player.uniqueId)
        val result = when {
            existing == null -> gradeway.players.create(Actor.System, player.uniqueId, player.name)
            existing.name != player.name -> gradeway.players.setName(Actor.System, existing, player.name)
            else -> return
        }
        result.onLeft { gradeway.logger.error("Failed to store player ${player.name} (${player.uniqueId}): $it") }
    }

    /**
     * Puts GradewayPermissibleBase into the player's `perm` field (CraftBukkit keeps it in
     * CraftHumanEntity), keeping the one there for [disconnect]. A player already connected is
     * left as is.
     */
    fun connect(player: Player) {
        val field = permissibleField(player)
            ?: return gradeway.logger.error("No permissible field on ${player.javaClass.name}; ${player.name} keeps the server's permissions")
        val current = field.get(player)
        if (current is GradewayPermissibleBase) return
        originals[player.uniqueId] = current
        field.set(player, GradewayPermissibleBase(gradeway, player))
    }

    /** Gives the player back the permissible it had before [connect]. */
    fun disconnect(player: Player) {
        val original = originals.remove(player.uniqueId) ?: return
        permissibleField(player)?.set(player, original)
    }

    /** The first instance field named `perm` up the player's class chain that can hold ours. */
    private fun permissibleField(player: Player): Field? =
        generateSequence<Class<*>>(player.javaClass) { it.superclass }
            .mapNotNull { type ->
                type.declaredFields.firstOrNull {
                    it.name == "perm" && !Modifier.isStatic(it.modifiers) && it.type.isAssignableFrom(GradewayPermissibleBase::class.java)
                }
            }
            .firstOrNull()
            ?.apply { isAccessible = true }
}
