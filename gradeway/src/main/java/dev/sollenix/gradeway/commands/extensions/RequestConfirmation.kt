/*
 * Holds a destructive command back until its sender confirms it: the action is stored in
 * gradeway.confirmations under the sender's actor, and the sender gets a prompt whose click runs
 * /<root> confirm.
 */
package dev.sollenix.gradeway.commands.extensions

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.minimessage.translation.Argument

/**
 * Stores [action] as this source's pending confirmation, replacing any earlier one. It is keyed by
 * the actor rather than the source object, because a platform may build a new source for every
 * invocation.
 */
fun <S : Any> S.requestConfirmation(
    context: CommandContext<S>,
    gradeway: CommonGradeway<*>,
    rootCommand: String,
    action: () -> Unit,
) {
    val command = "/$rootCommand confirm"
    gradeway.confirmations.request(context.sourceToActor(this), action)
    context.sendTranslatedMessage(
        this,
        Component.translatable("gradeway.command.confirmation.required", Argument.string("command", command))
            .clickEvent(ClickEvent.runCommand(command))
    )
}
