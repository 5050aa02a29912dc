/*
 * Adds the confirm subcommand, which runs the action a destructive command left pending for its
 * sender, and cancel, which drops it. Neither has a node of its own: an action is pending only for
 * a source that passed the destructive command's node. The action replies itself.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.literal
import dev.sollenix.gradeway.managers.ConfirmationManager

/** `/<root> confirm` and `/<root> cancel` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.confirmationCommand(
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) = with(CommandScope("", gradeway, commandContext)) {
    literal("confirm") {
        executes { c ->
            gradeway.confirmations.confirm(commandContext.sourceToActor(c.source)).onLeft { fail(c.source, "confirmation", it) }
            0
        }
    }
    literal("cancel") {
        executes { c ->
            if (gradeway.confirmations.cancel(commandContext.sourceToActor(c.source))) commandContext.sendTranslatedMessage(c.source, tr("confirmation.cancelled"))
            else fail(c.source, "confirmation", ConfirmationManager.ConfirmError.NothingPending)
            0
        }
    }
}
