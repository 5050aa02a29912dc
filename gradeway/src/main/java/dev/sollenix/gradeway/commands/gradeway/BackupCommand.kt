/*
 * Adds the backup subcommands: export writes all data to a file, import reads one back after confirmation.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.bool
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.string
import dev.sollenix.gradeway.commands.extensions.suggestFiles
import java.nio.file.Path
import net.kyori.adventure.text.minimessage.translation.Argument

/** `/<root> backup export` and `/<root> backup import <file> [<wipe>]` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.backupCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) = with(CommandScope(rootLiteral, gradeway, commandContext)) {
    // Only sources that can use export or import see this branch. The leaves are gated by
    // gradeway.backup.export and gradeway.backup.import.
    branch("backup") {
        leaf("export") {
            act("backup.export", success = { listOf(Argument.string("file", (it as Path).fileName.toString())) }) { gradeway.backups.export() }
        }
        leaf("import") {
            string("file") {
                suggestFiles(gradeway, "backups")
                act("backup.import", confirm = true) { gradeway.backups.import(arg("file"), false) }
                bool("wipe") { act("backup.import", confirm = true) { gradeway.backups.import(arg("file"), flag("wipe")) } }
            }
        }
    }
}
