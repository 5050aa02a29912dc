/*
 * Adds a "notify" subcommand, gated by the gradeway.notify permission, that lets a player switch
 * notification receiving on, off, or flip it. All three branches go through one shared handler.
 * The handler turns away non-player sources, writes the new state through gradeway.notifications
 * using the player's uniqueId, and replies with a translated message for the result or the error.
 */
package dev.sollenix.gradeway.commands.gradeway

import arrow.core.Either
import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.execute
import dev.sollenix.gradeway.command.literal
import dev.sollenix.gradeway.utilities.Store
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.translation.Argument

fun <TCommandSource> ArgumentBuilder<TCommandSource, *>.notificationCommand(gradeway: CommonGradeway<*>, commandContext: CommandContext<TCommandSource>) {
    literal("notify") {
        requires {
            commandContext.hasPermission(it, "gradeway.notify")
        }

        literal("on") {
            execute {
                handleReceiving(commandContext, gradeway, source, true)
                // The command always returns 0, whatever the outcome; the sender learns the result
                // only from the message.
                0
            }
        }

        literal("off") {
            execute {
                handleReceiving(commandContext, gradeway, source, false)
                0
            }
        }

        // Without an argument the current state is toggled
        execute {
            handleReceiving(commandContext, gradeway, source)
            0
        }
    }
}

/**
 * A null state (the default) means toggle; true or false sets that value directly.
 */
private fun <TCommandSource> handleReceiving(
    commandContext: CommandContext<TCommandSource>,
    gradeway: CommonGradeway<*>,
    source: TCommandSource,
    state: Boolean? = null
) {
    val actor = commandContext.sourceToActor(source)
    // Only an Actor.Player has the uniqueId that the notification state is keyed by.
    if (actor !is Actor.Player) {
        commandContext.sendTranslatedMessage(
            source,
            Component.translatable("gradeway.command.notify.playersOnly")
        )
        return
    }

    // The Right value is read as whether receiving is enabled after the call, so toggling from on
    // should give Right(false) and the disabled message.
    val result: Either<Store.SetError, Boolean> =
        if (state == null)
            gradeway.notifications.toggleReceiving(actor.uniqueId)
        else gradeway.notifications.setReceiving(actor.uniqueId, state)

    result.onLeft { error ->
        when (error) {
            is Store.SetError.Unexpected -> commandContext.sendTranslatedMessage(
                source,
                Component.translatable("gradeway.command.notify.toggle.unexpectedError", Argument.string("error", error.throwable.message ?: "Unknown"))
            )
        }
    }
    result.onRight { enabled ->
        commandContext.sendTranslatedMessage(
            source,
            Component.translatable(
                if (enabled) "gradeway.command.notify.toggle.enabled"
                else "gradeway.command.notify.toggle.disabled"
            )
        )
    }
}
