/*
 * Sets a permission on an entity given by id or name to the status read from the status argument,
 * so it can store false as well as true, and reports the result as a translated message. Apart
 * from the status it follows SetEntityPermissionCommand step for step. It uses the same error
 * renderer and the same setPermission.success key whatever the status is.
 */
package dev.sollenix.gradeway.commands.extensions

import arrow.core.Either
import com.mojang.brigadier.Command
import com.mojang.brigadier.context.CommandContext as BrigadierCommandContext
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.param
import dev.sollenix.gradeway.command.stringParam
import dev.sollenix.gradeway.services.PermissionService
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.translation.Argument

class SetEntityPermissionWithStatusCommand(
    private val handleSetPermission: (Any, String, String, Boolean) -> Either<PermissionService.SetPermissionError, Unit>,
    private val context: CommandContext<Any>,
    private val entityType: String
) : Command<Any> {
    override fun run(commandContext: BrigadierCommandContext<Any>): Int {
        val idOrName = commandContext.stringParam("idOrName")
        val permission = commandContext.stringParam("permission")
        // The status goes to the handler unchanged and appears in none of the message arguments.
        val status = commandContext.param("status", Boolean::class)
        handleSetPermission(context.sourceToActor(commandContext.source), idOrName, permission, status).fold(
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
