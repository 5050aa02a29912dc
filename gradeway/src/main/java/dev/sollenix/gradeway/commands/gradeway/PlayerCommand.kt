/*
 * Adds the player subcommands: permissions, attributes, timed roles, primary role, weight, delete and info.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext

/** `/<root> player ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.playerCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    TODO("Step 7")
}
