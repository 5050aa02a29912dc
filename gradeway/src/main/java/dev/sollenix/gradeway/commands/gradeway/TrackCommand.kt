/*
 * Adds the track subcommands: create, delete, slug, stages, promote, demote, info and list.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.integer
import dev.sollenix.gradeway.command.intParam
import dev.sollenix.gradeway.command.string
import dev.sollenix.gradeway.commands.extensions.suggestPlayers
import dev.sollenix.gradeway.commands.extensions.suggestRoles
import dev.sollenix.gradeway.commands.extensions.suggestTracks
import dev.sollenix.gradeway.database.models.track.TracksTable
import dev.sollenix.gradeway.extensions.toIdArgument
import net.kyori.adventure.text.minimessage.translation.Argument
import org.jetbrains.exposed.v1.core.SortOrder

/** `/<root> track ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.trackCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) = with(CommandScope(rootLiteral, gradeway, commandContext)) {
    branch("track") {
        // Tracks are identified by a slug rather than a name, and create takes the new slug.
        leaf("create") { string("slug") { act("track.create") { gradeway.tracks.create(it, arg("slug")) } } }
        // Delete passes confirm = true, as it does for roles and players.
        leaf("delete") { string("track") { suggestTracks(gradeway); act("track.delete", confirm = true) { gradeway.tracks.delete(it, arg("track")) } } }
        // The first argument is an existing track found by id or slug; the second is the new slug.
        leaf("slug") { string("track") { suggestTracks(gradeway); string("slug") { act("track.setSlug") { gradeway.tracks.setSlug(it, arg("track"), arg("slug")) } } } }
        branch("stage") {
            // Stages reference roles, so the second argument is suggested from roles.
            leaf("add") { string("track") { suggestTracks(gradeway); string("role") { suggestRoles(gradeway); act("track.addStage") { gradeway.tracks.addStage(it, arg("track"), arg("role")) } } } }
            leaf("remove") { string("track") { suggestTracks(gradeway); string("role") { suggestRoles(gradeway); act("track.removeStage") { gradeway.tracks.removeStage(it, arg("track"), arg("role")) } } } }
            leaf("move") {
                string("track") {
                    suggestTracks(gradeway)
                    string("role") {
                        suggestRoles(gradeway)
                        // The position reaches moveStage through intParam. The info view lists
                        // stages ordered by this position.
                        integer("position", 0) { act("track.moveStage") { gradeway.tracks.moveStage(it, arg("track"), arg("role"), intParam("position")) } }
                    }
                }
            }
        }
        // The command takes the track first and the player second, but promote is called with the
        // player first and the track second.
        leaf("promote") { string("track") { suggestTracks(gradeway); string("player") { suggestPlayers(gradeway); act("track.promote") { gradeway.tracks.promote(it, arg("player"), arg("track")) } } } }
        // Demote keeps the same argument swap as promote: player first, then track.
        leaf("demote") { string("track") { suggestTracks(gradeway); string("player") { suggestPlayers(gradeway); act("track.demote") { gradeway.tracks.demote(it, arg("player"), arg("track")) } } } }
        leaf("info") {
            string("track") {
                suggestTracks(gradeway)
                show("track.info") {
                    // The lookup is by id or slug; when nothing matches, null is handed back to
                    // show.
                    val track = gradeway.tracks.findByIdOrSlug(arg("track")) ?: return@show null
                    listOf(
                        tr("track.info.header", Argument.string("slug", track.slug), track.id.value.toIdArgument()),
                        section("stages", track.stages.sortedBy { it.position }.map { entry("${it.position}: ${it.role.name}") }),
                    )
                }
            }
        }
        // Tracks are sorted by slug ascending, and only the slugs are passed to listing.
        leaf("list") { listing("track.list", "track info") { limit -> gradeway.tracks.list(orderBy = setOf(TracksTable.slug to SortOrder.ASC), limit = limit).map { it.slug } } }
    }
}
