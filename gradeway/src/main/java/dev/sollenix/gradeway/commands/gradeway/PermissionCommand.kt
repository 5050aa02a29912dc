/*
 * Adds the permission subcommands: permission nodes and permission templates.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext

/** `/<root> permission ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.permissionCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    TODO("Step 7")
}
