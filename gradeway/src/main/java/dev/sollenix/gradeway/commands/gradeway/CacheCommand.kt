/*
 * Adds the cache subcommand: flush clears the local caches and tells the other servers to flush theirs.
 */
package dev.sollenix.gradeway.commands.gradeway

import arrow.core.right
import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.messaging.payloads.CacheFlushPayload

/** `/<root> cache flush` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.cacheCommand(
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) = with(CommandScope("", gradeway, commandContext)) {
    branch("cache") {
        // With messaging off nothing is published; the local flush still counts as success.
        leaf("flush") {
            act("cache.flush") {
                gradeway.caches.invalidateAll()
                gradeway.messaging.publish(CacheFlushPayload)
                Unit.right()
            }
        }
    }
}
