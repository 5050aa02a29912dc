/*
 * Adds the role subcommands: create, delete, rename, weight, default, parents, permissions, attributes, info and list.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext

/** `/<root> role ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.roleCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    TODO("Step 7")
}
