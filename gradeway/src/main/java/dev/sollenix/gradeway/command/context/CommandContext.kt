/*
 * The platform side of the command tree: each platform tells the commands whether a source holds
 * a permission, how to send it a translated message and which audit actor it stands for.
 */
package dev.sollenix.gradeway.command.context

import dev.sollenix.gradeway.audit.Actor
import net.kyori.adventure.text.TranslatableComponent

interface CommandContext<in TCommandSource> {
    /** Whether [source] holds the permission node [permission]. */
    fun hasPermission(source: TCommandSource, permission: String): Boolean

    /** Sends [component] to [source], translated for its locale. */
    fun sendTranslatedMessage(source: TCommandSource, component: TranslatableComponent)

    /**
     * The actor that changes made by [source] are audited as. Pending confirmations are keyed by
     * it, because a platform may build a new source object for every invocation.
     */
    fun sourceToActor(source: TCommandSource): Actor
}
