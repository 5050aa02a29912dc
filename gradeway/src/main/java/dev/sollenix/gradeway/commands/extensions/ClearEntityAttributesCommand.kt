/*
 * Sets up the confirmation step for clearing all attributes of an entity given by id or name. run
 * changes nothing itself. It hands requestConfirmation a ClearEntityAttributesAction that holds
 * the handler, this command context and entityType, and passes rootLiteral as the root command.
 */
package dev.sollenix.gradeway.commands.extensions

import arrow.core.Either
import com.mojang.brigadier.Command
import com.mojang.brigadier.context.CommandContext as BrigadierCommandContext
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.stringParam
import dev.sollenix.gradeway.services.AttributeService

class ClearEntityAttributesCommand(
    private val context: CommandContext<Any>,
    private val gradeway: CommonGradeway<*>,
    private val rootLiteral: String,
    private val handleClearAttributes: (Any, String) -> Either<AttributeService.ClearAttributesError, Unit>,
    private val entityType: String
) : Command<Any> {
    override fun run(commandContext: BrigadierCommandContext<Any>): Int {
        val idOrName = commandContext.stringParam("idOrName")

        // The clear action only runs once the sender has confirmed it
        commandContext.source.requestConfirmation(
            context = context,
            gradeway = gradeway,
            rootCommand = rootLiteral,
            action = ClearEntityAttributesAction(handleClearAttributes, context, commandContext, idOrName, entityType)
        )

        // Returns 0 whether or not the clear happens later.
        return 0
    }
}
