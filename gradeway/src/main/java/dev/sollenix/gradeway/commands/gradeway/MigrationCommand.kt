/*
 * Adds the migrate subcommand, which imports a file from another permission plugin after confirmation.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.string
import dev.sollenix.gradeway.commands.extensions.suggestFiles
import dev.sollenix.gradeway.commands.extensions.suggestFrom
import dev.sollenix.gradeway.registries.MigrationStrategyRegistry

/** `/<root> migrate <strategy> <file>`: the file lies in the migrations directory. */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.migrationCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) = with(CommandScope(rootLiteral, gradeway, commandContext)) {
    leaf("migrate") {
        string("strategy") {
            suggestFrom { MigrationStrategyRegistry.items.map { it.type } }
            string("file") {
                suggestFiles(gradeway, "migrations")
                act("migrate", confirm = true) { gradeway.migrations.migrate(arg("strategy"), arg("file")) }
            }
        }
    }
}
