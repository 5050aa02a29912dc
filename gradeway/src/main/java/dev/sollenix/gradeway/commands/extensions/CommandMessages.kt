/*
 * Message helpers shared by the command classes: the global reply to a cancelled change, the
 * replies to a failed permission set, and the rendering of a list of info lines.
 */
package dev.sollenix.gradeway.commands.extensions

import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.event.EventCancelledError
import dev.sollenix.gradeway.services.PermissionService
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.JoinConfiguration
import net.kyori.adventure.text.minimessage.translation.Argument

/**
 * Sends gradeway.command.cancelled and returns true when [error] is a cancel by an event
 * listener; returns false and sends nothing otherwise. Every service error family has such a case,
 * so the key is global.
 */
fun <S> sendIfCancelled(context: CommandContext<S>, source: S, error: Any): Boolean {
    if (error !is EventCancelledError) return false
    context.sendTranslatedMessage(source, Component.translatable("gradeway.command.cancelled"))
    return true
}

/**
 * Sends gradeway.command.<entityType>.setPermission.<case> for [error], with the entity and
 * permission as typed. A cancel is sendIfCancelled's job and sends nothing here.
 */
fun <S> renderSetPermissionError(
    source: S,
    context: CommandContext<S>,
    entityType: String,
    idOrName: String,
    permission: String,
    error: PermissionService.SetPermissionError,
) {
    val key = "gradeway.command.$entityType.setPermission"
    val entity = Argument.string("entity", idOrName)
    val node = Argument.string("permission", permission)
    val message = when (error) {
        is PermissionService.SetPermissionError.Cancelled -> return
        is PermissionService.SetPermissionError.EntityNotFound -> Component.translatable("$key.entityNotFound", entity, node)
        is PermissionService.SetPermissionError.PermissionAlreadySet -> Component.translatable("$key.permissionAlreadySet", entity, node)
        is PermissionService.SetPermissionError.InvalidPermission -> Component.translatable("$key.invalidPermission", entity, node)
        is PermissionService.SetPermissionError.Unexpected -> Component.translatable("$key.unexpectedError",
            entity, node, Argument.string("error", error.throwable.message ?: "Unknown"))
    }
    context.sendTranslatedMessage(source, message)
}

/** One line per entry, or gradeway.command.info.noEntries when there are none. */
fun List<Component>.infoList(): Component =
    if (isEmpty()) Component.translatable("gradeway.command.info.noEntries")
    else Component.join(JoinConfiguration.newlines(), this)
