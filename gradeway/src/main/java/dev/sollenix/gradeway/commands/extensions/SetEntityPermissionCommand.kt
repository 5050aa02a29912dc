/*
 * Grants a permission to an entity given by id or name, always passing true as the status, and
 * reports the result as a translated message. Errors other than a cancel go to
 * renderSetPermissionError, which SetEntityPermissionWithStatusCommand also uses, so both commands
 * show the same failure texts.
 */
package dev.sollenix.gradeway.commands.extensions

import arrow.core.Either
import com.mojang.brigadier.Command
import com.mojang.brigadier.context.CommandContext as BrigadierCommandContext
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.stringParam
import dev.sollenix.gradeway.services.PermissionService
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.translation.Argument

class SetEntityPermissionCommand(
    private val handleSetPermission: (Any, String, String, Boolean) -> Either<PermissionService.SetPermissionError, Unit>,
    private val context: CommandContext<Any>,
    private val entityType: String
) : Command<Any> {
    override fun run(commandContext: BrigadierCommandContext<Any>): Int {
        val idOrName = commandContext.stringParam("idOrName")
        val permission = commandContext.stringParam("permission")
        // The returns of 0 inside ifLeft exit run directly because fold is inline. The success
        // message names the entity and the permission exactly as the sender typed them.
        handleSetPermission(context.sourceToActor(commandContext.source), idOrName, permission, true).fold(
            ifLeft = {
                if (sendIfCancelled(context, commandContext.source, it)) return 0
                renderSetPermissionError(commandContext.source, context, entityType, idOrName, permission, it)
            },
            ifRight = {
                context.sendTranslatedMessage(commandContext.source, Component.translatable("gradeway.command.$entityType.setPermission.success",
                    Argument.string("entity", idOrName), Argument.string("permission", permission)))
            }
        )
        return 0
    }
}
