/*
 * Adds the backup subcommands: export writes a backup file, import restores one after confirmation.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext

/** `/<root> backup ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.backupCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    TODO("Step 7")
}
