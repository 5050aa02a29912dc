/*
 * Adds the cache subcommand: flush clears the local caches and tells the other servers to flush theirs.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext

/** `/<root> cache flush` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.cacheCommand(
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    TODO("Step 7")
}
