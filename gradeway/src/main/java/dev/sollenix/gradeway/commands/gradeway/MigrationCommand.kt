/*
 * Adds the migrate subcommand, which imports data from another permissions plugin after confirmation.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext

/** `/<root> migrate <strategy> <fileName>` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.migrationCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    TODO("Step 7")
}
