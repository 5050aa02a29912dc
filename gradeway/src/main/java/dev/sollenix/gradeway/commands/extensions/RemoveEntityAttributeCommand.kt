/*
 * Handles a Brigadier command that removes one attribute, named by a key, from an entity found by
 * id or name, and tells the sender the outcome as a translated message. The injected handler does
 * the removal and returns an Either. Its left side picks one of the removeAttribute error keys,
 * and its right side picks the success key. Every key is built from entityType, so with entityType
 * group the success key is gradeway.command.group.removeAttribute.success.
 */
package dev.sollenix.gradeway.commands.extensions

import arrow.core.Either
import com.mojang.brigadier.Command
import com.mojang.brigadier.context.CommandContext as BrigadierCommandContext
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.stringParam
import dev.sollenix.gradeway.services.AttributeService
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.translation.Argument

class RemoveEntityAttributeCommand(
    private val handleRemoveAttribute: (Any, String, Key) -> Either<AttributeService.RemoveAttributeError, Unit>,
    private val context: CommandContext<Any>,
    private val entityType: String
) : Command<Any> {
    override fun run(commandContext: BrigadierCommandContext<Any>): Int {
        val idOrName = commandContext.stringParam("idOrName")
        // Key.key parses namespace:value and uses the minecraft namespace when none is given. So
        // speed becomes minecraft:speed, and asString puts that full form into the messages. Text
        // that is not a valid key makes Key.key throw before the handler runs.
        val key = Key.key(commandContext.stringParam("key"))

        // fold is inline, so the return inside ifLeft leaves run itself with 0 and skips the when
        // below.
        handleRemoveAttribute(context.sourceToActor(commandContext.source), idOrName, key).fold(
            ifLeft = {
                // Cancelled errors are reported by sendIfCancelled itself
                if (sendIfCancelled(context, commandContext.source, it)) return 0
                when (it) {
                    is AttributeService.RemoveAttributeError.EntityNotFound -> {
                        context.sendTranslatedMessage(commandContext.source, Component.translatable("gradeway.command.$entityType.removeAttribute.entityNotFound",
                            Argument.string("entity", idOrName),
                            Argument.string("attribute", key.asString())
                        ))
                    }
                    is AttributeService.RemoveAttributeError.AttributeNotExists -> {
                        context.sendTranslatedMessage(commandContext.source, Component.translatable("gradeway.command.$entityType.removeAttribute.attributeNotExists",
                            Argument.string("entity", idOrName),
                            Argument.string("attribute", key.asString())
                        ))
                    }
                    is AttributeService.RemoveAttributeError.Unexpected -> {
                        context.sendTranslatedMessage(commandContext.source, Component.translatable("gradeway.command.$entityType.removeAttribute.unexpectedError",
                            Argument.string("entity", idOrName),
                            Argument.string("attribute", key.asString()),
                            Argument.string("error", it.throwable.message ?: "Unknown")
                        ))
                    }
                    else -> {}
                }
            },
            ifRight = {
                context.sendTranslatedMessage(commandContext.source, Component.translatable("gradeway.command.$entityType.removeAttribute.success",
                    Argument.string("entity", idOrName),
                    Argument.string("attribute", key.asString())
                ))
            }
        )

        // Every path returns 0, so the sender learns the outcome only from the messages.
        return 0
    }
}
