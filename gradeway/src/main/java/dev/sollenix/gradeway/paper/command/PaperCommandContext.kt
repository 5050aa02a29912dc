/*
 * The Paper side of the command tree. A source is Paper's CommandSourceStack; its sender holds the
 * permissions, receives the replies (the server renders translatable components in the receiver's
 * locale) and is mapped to the audit actor. Command blocks, command minecarts and RCON are refused
 * every node while disableCommandBlocks / disableRemoteConsole are set.
 */
package dev.sollenix.gradeway.paper.command

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.bukkit.config.BukkitPlatformConfig
import dev.sollenix.gradeway.command.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import kotlin.math.floor
import net.kyori.adventure.text.TranslatableComponent
import org.bukkit.command.BlockCommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.command.RemoteConsoleCommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.entity.minecart.CommandMinecart

/** @param config the platform config as currently loaded (read on every check, so a reload applies). */
class PaperCommandContext(private val config: () -> BukkitPlatformConfig) : CommandContext<CommandSourceStack> {
    override fun hasPermission(source: CommandSourceStack, permission: String): Boolean {
        val sender = source.sender
        return when {
            (sender is BlockCommandSender || sender is CommandMinecart) && config().disableCommandBlocks -> false
            sender is RemoteConsoleCommandSender && config().disableRemoteConsole -> false
            else -> sender.hasPermission(permission)
        }
    }

    override fun sendTranslatedMessage(source: CommandSourceStack, component: TranslatableComponent) =
        source.sender.sendMessage(component)

    /** Positions are block coordinates; a sender of no known kind acts as an API caller of its name. */
    override fun sourceToActor(source: CommandSourceStack): Actor = when (val sender = source.sender) {
        is Player -> Actor.Player(sender.uniqueId)
        is ConsoleCommandSender -> Actor.Console
        is RemoteConsoleCommandSender -> Actor.Rcon(sender.address.hostString)
        is BlockCommandSender -> sender.block.let { Actor.CommandBlock(it.world.name, it.x, it.y, it.z) }
        is CommandMinecart -> sender.location.let {
            Actor.CommandMinecart(sender.entityId, sender.uniqueId, sender.world.name, it.x.block(), it.y.block(), it.z.block())
        }
        is Entity -> sender.location.let {
            Actor.Entity(sender.uniqueId, sender.type.name, sender.world.name, it.x.block(), it.y.block(), it.z.block())
        }
        else -> Actor.Api(sender.name)
    }

    private fun Double.block(): Int = floor(this).toInt()
}
