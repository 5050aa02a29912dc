/*
 * Adds the track subcommands: create, delete, slug, stages, promote, demote, info and list.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext

/** `/<root> track ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.trackCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    TODO("Step 7")
}
