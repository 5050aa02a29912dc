/*
 * Clears all attributes of one entity when invoked and turns the handler's Either into a
 * translated message for the sender. It mirrors ClearEntityPermissionsAction: it keeps the
 * Brigadier context it was built with, so the source that issued the command gets the message even
 * when the confirmation runs it later. Keys are built from entityType, so with entityType role the
 * success key is gradeway.command.role.clearAttributes.success.
 */
package dev.sollenix.gradeway.commands.extensions

import arrow.core.Either
import com.mojang.brigadier.context.CommandContext as BrigadierCommandContext
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.services.AttributeService.ClearAttributesError
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.translation.Argument

internal class ClearEntityAttributesAction(
    private val handleClearAttributes: (Any, String) -> Either<ClearAttributesError, Unit>,
    private val context: CommandContext<Any>,
    private val commandContext: BrigadierCommandContext<Any>,
    private val idOrName: String,
    private val entityType: String
) : () -> Unit {
    override fun invoke() {
        val source = commandContext.source
        val entity = Argument.string("entity", idOrName)
        handleClearAttributes(context.sourceToActor(source), idOrName).fold(
            ifLeft = {
                if (sendIfCancelled(context, source, it)) return
                val message = when (it) {
                    is ClearAttributesError.EntityNotFound -> Component.translatable("gradeway.command.$entityType.clearAttributes.entityNotFound", entity)
                    is ClearAttributesError.NoAttributesFound -> Component.translatable("gradeway.command.$entityType.clearAttributes.noAttributesFound", entity)
                    is ClearAttributesError.Unexpected -> Component.translatable("gradeway.command.$entityType.clearAttributes.unexpectedError",
                        entity, Argument.string("error", it.throwable.message ?: "Unknown"))
                    is ClearAttributesError.Cancelled -> return
                }
                context.sendTranslatedMessage(source, message)
            },
            ifRight = {
                context.sendTranslatedMessage(source, Component.translatable("gradeway.command.$entityType.clearAttributes.success", entity))
            }
        )
    }
}
