/*
 * Builds the root Brigadier command tree for the plugin and returns it to the caller for
 * registration. Every subcommand helper receives the same gradeway instance and command context.
 * The helpers add their children to one builder, followed by a reload literal and a reply for the
 * bare command.
 */
package dev.sollenix.gradeway.commands

import com.mojang.brigadier.builder.LiteralArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.EnvironmentMeta
import dev.sollenix.gradeway.GitMeta
import dev.sollenix.gradeway.ProjectMeta
import dev.sollenix.gradeway.command.command
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.literal
import dev.sollenix.gradeway.commands.gradeway.backupCommand
import dev.sollenix.gradeway.commands.gradeway.cacheCommand
import dev.sollenix.gradeway.commands.gradeway.confirmationCommand
import dev.sollenix.gradeway.commands.gradeway.groupCommand
import dev.sollenix.gradeway.commands.gradeway.migrationCommand
import dev.sollenix.gradeway.commands.gradeway.notificationCommand
import dev.sollenix.gradeway.commands.gradeway.permissionCommand
import dev.sollenix.gradeway.commands.gradeway.playerCommand
import dev.sollenix.gradeway.commands.gradeway.roleCommand
import dev.sollenix.gradeway.commands.gradeway.trackCommand
import dev.sollenix.gradeway.commands.gradeway.whoCanCommand
import dev.sollenix.gradeway.commands.gradeway.whyCommand
import dev.sollenix.gradeway.extensions.formatUTC
import java.time.Instant
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.translation.Argument

/**
 * The literal is both the root name and an argument to most helpers, which can then refer back to
 * the root.
 */
public fun <TCommandSource : Any> createGradewayCommand(
    literal: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
): LiteralArgumentBuilder<TCommandSource> = command(literal) {
    // Only the cache, why, confirmation and notification helpers are built without the root
    // literal.
    roleCommand(literal, gradeway, commandContext)
    groupCommand(literal, gradeway, commandContext)
    trackCommand(literal, gradeway, commandContext)
    cacheCommand(gradeway, commandContext)
    playerCommand(literal, gradeway, commandContext)
    backupCommand(literal, gradeway, commandContext)
    migrationCommand(literal, gradeway, commandContext)
    permissionCommand(literal, gradeway, commandContext)
    whyCommand(gradeway, commandContext)
    whoCanCommand(literal, gradeway, commandContext)
    confirmationCommand(gradeway, commandContext)
    notificationCommand(gradeway, commandContext)

    // Brigadier's requires filter hides this node from any source that lacks gradeway.reload, so
    // such a source can neither run nor suggest it.
    literal("reload") {
        requires { commandContext.hasPermission(it, "gradeway.reload") }
        // The reply reports the reload's outcome, with the error message when it failed.
        executes { context ->
            commandContext.sendTranslatedMessage(
                context.source,
                gradeway.reload().fold(
                    { Component.translatable("gradeway.command.reload.unexpectedError", Argument.string("error", it.message ?: "Unknown")) },
                    { Component.translatable("gradeway.command.reload.success") }
                )
            )
            0
        }
    }

    // Without a subcommand, show the build information
    executes { context ->
        // The built argument turns the build's epoch-second timestamp into an Instant and renders
        // it in UTC through formatUTC.
        commandContext.sendTranslatedMessage(
            context.source,
            Component.translatable(
                "gradeway.command.about.info",
                Argument.string("version", ProjectMeta.VERSION),
                Argument.string("commit", GitMeta.COMMIT_HASH_SHORT),
                Argument.string("built", Instant.ofEpochSecond(EnvironmentMeta.BUILD_TIMESTAMP).formatUTC())
            )
        )
        // Returns 0 as the Brigadier result, the same as the reload handler.
        0
    }
}
