/*
 * Adds the confirm subcommand, which runs the action a destructive command left pending for its sender.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext

/** `/<root> confirm` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.confirmationCommand(
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    TODO("Step 7")
}
