/*
 * Clears all permissions of one entity when invoked and turns the handler's Either into a
 * translated message for the sender. It keeps the Brigadier context it was built with, so the
 * source that issued the command is the one that gets the message, even if invoke runs later. Keys
 * are built from entityType, so with entityType group the success key is
 * gradeway.command.group.clearPermissions.success.
 */
package dev.sollenix.gradeway.commands.extensions

import arrow.core.Either
import com.mojang.brigadier.context.CommandContext as BrigadierCommandContext
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.services.PermissionService
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.translation.Argument

/**
 * Runs as a plain function with no arguments, so any caller holding it can trigger the clear just
 * by invoking it.
 */
internal class ClearEntityPermissionsAction(
    private val handleClearPermissions: (Any, String) -> Either<PermissionService.ClearPermissionsError, Unit>,
    private val context: CommandContext<Any>,
    private val commandContext: BrigadierCommandContext<Any>,
    private val idOrName: String,
    private val entityType: String
) : () -> Unit {
    override fun invoke() {
        handleClearPermissions(context.sourceToActor(commandContext.source), idOrName).fold(
            ifLeft = {
                if (sendIfCancelled(context, commandContext.source, it)) return
                when (it) {
                    is PermissionService.ClearPermissionsError.EntityNotFound -> {
                        context.sendTranslatedMessage(commandContext.source, Component.translatable("gradeway.command.$entityType.clearPermission.entityNotFound",
                            Argument.string("entity", idOrName)))
                    }
                    is PermissionService.ClearPermissionsError.Unexpected -> {
                        context.sendTranslatedMessage(commandContext.source, Component.translatable("gradeway.command.$entityType.clearPermissions.unexpectedError",
                            Argument.string("entity", idOrName), Argument.string("error", it.throwable.message ?: "Unknown")))
                    }
                    else -> {}
                }
            },
            ifRight = {
                context.sendTranslatedMessage(commandContext.source, Component.translatable("gradeway.command.$entityType.clearPermissions.success",
                    Argument.string("entity", idOrName)))
            }
        )
    }
}
