/*
 * Adds the group subcommands: create, delete, rename, weight, member roles, permissions, info and list.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext

/** `/<root> group ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.groupCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    TODO("Step 7")
}
