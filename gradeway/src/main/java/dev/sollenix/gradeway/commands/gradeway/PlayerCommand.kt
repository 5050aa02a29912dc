/*
 * Adds the player subcommands: permissions, attributes, roles (add, remove, expiry, pause,
 * resume), primary role, weight, delete and info. Players are created and renamed by the platform
 * when they join, so there is no create or rename.
 */
package dev.sollenix.gradeway.commands.gradeway

import arrow.core.left
import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.integer
import dev.sollenix.gradeway.command.intParam
import dev.sollenix.gradeway.command.string
import dev.sollenix.gradeway.commands.extensions.suggestPlayers
import dev.sollenix.gradeway.commands.extensions.suggestRoles
import dev.sollenix.gradeway.extensions.formatUTC
import dev.sollenix.gradeway.extensions.toIdArgument
import dev.sollenix.gradeway.services.PlayerService
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.translation.Argument

/** `/<root> player ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.playerCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) = with(CommandScope(rootLiteral, gradeway, commandContext)) {
    // Every subcommand below sits under the "player" literal. The permission and attribute
    // subtrees come from shared builders that receive the "player" name, a player suggester and
    // lambdas bound to the player variants of the services.
    branch("player") {
        // The three lambdas map set, unset and clear onto the player calls of
        // gradeway.permissions, passing the acting source first and the player's id or name
        // second.
        permissionCommands(
            this@with, "player", { suggestPlayers(gradeway) },
            { actor, idOrName, permission, status -> gradeway.permissions.setPlayerPermission(actor, idOrName, permission, status) },
            { actor, idOrName, permission -> gradeway.permissions.unsetPlayerPermission(actor, idOrName, permission) },
            { actor, idOrName -> gradeway.permissions.clearPlayerPermissions(actor, idOrName) },
        )
        // The first lambda takes no actor and only asks whether the player already has the key.
        // The other four change data and receive the acting source first.
        attributeCommands(
            this@with, "player", { suggestPlayers(gradeway) },
            { idOrName, key -> gradeway.attributes.hasPlayerAttribute(idOrName, key) },
            { actor, idOrName, attribute -> gradeway.attributes.addPlayerAttribute(actor, idOrName, attribute) },
            { actor, idOrName, key, value -> gradeway.attributes.updatePlayerAttribute(actor, idOrName, key, value) },
            { actor, idOrName, key -> gradeway.attributes.removePlayerAttribute(actor, idOrName, key) },
            { actor, idOrName -> gradeway.attributes.clearPlayerAttributes(actor, idOrName) },
        )
        // A duration counts from now; one that does not parse is the service's InvalidExpiry.
        branch("role") {
            leaf("add") {
                string("idOrName") {
                    suggestPlayers(gradeway)
                    string("role") {
                        suggestRoles(gradeway)
                        // This action sits on the role node itself, so "add <player> <role>" with
                        // no duration runs it and passes no expiry. The duration node below is a
                        // second path that runs an action.
                        act("player.addRole") { gradeway.players.addRole(it, arg("idOrName"), arg("role")) }
                        string("duration") {
                            // This reuses the same "player.addRole" key as the form without a
                            // duration, so both paths report under one key.
                            act("player.addRole") { actor ->
                                val duration = parseDuration(arg("duration")) ?: return@act PlayerService.AddRoleError.InvalidExpiry.left()
                                // The expiry passed on is an absolute instant, now plus the
                                // duration. For example, a one-hour duration entered at 12:00
                                // expires at 13:00.
                                gradeway.players.addRole(actor, arg("idOrName"), arg("role"), gradeway.now() + duration)
                            }
                        }
                    }
                }
            }
            // Removal takes no duration, and its only action sits on the role node.
            leaf("remove") { string("idOrName") { suggestPlayers(gradeway); string("role") { suggestRoles(gradeway); act("player.removeRole") { gradeway.players.removeRole(it, arg("idOrName"), arg("role")) } } } }
            leaf("expiry") {
                string("idOrName") {
                    suggestPlayers(gradeway)
                    string("role") {
                        suggestRoles(gradeway)
                        string("duration") {
                            // Unlike add, expiry has no action on the role node, only under the
                            // duration node, so a duration has to be given here.
                            act("player.setRoleExpiry") { actor ->
                                val duration = parseDuration(arg("duration")) ?: return@act PlayerService.SetRoleExpiryError.InvalidExpiry.left()
                                gradeway.players.setRoleExpiry(actor, arg("idOrName"), arg("role"), gradeway.now() + duration)
                            }
                        }
                    }
                }
            }
            // Pause and resume take the same two arguments. The info view below tells paused roles
            // apart by their pausedAt.
            leaf("pause") { string("idOrName") { suggestPlayers(gradeway); string("role") { suggestRoles(gradeway); act("player.pauseRole") { gradeway.players.pauseRole(it, arg("idOrName"), arg("role")) } } } }
            leaf("resume") { string("idOrName") { suggestPlayers(gradeway); string("role") { suggestRoles(gradeway); act("player.resumeRole") { gradeway.players.resumeRole(it, arg("idOrName"), arg("role")) } } } }
        }
        // Without a role the primary role is cleared.
        leaf("primary") {
            string("idOrName") {
                suggestPlayers(gradeway)
                // Passing null to setPrimaryRole is what clears the role. It runs under its own
                // key, "player.clearPrimaryRole", not the set key.
                act("player.clearPrimaryRole") { gradeway.players.setPrimaryRole(it, arg("idOrName"), null) }
                string("role") { suggestRoles(gradeway); act("player.setPrimaryRole") { gradeway.players.setPrimaryRole(it, arg("idOrName"), arg("role")) } }
            }
        }
        // The weight reaches setWeight through intParam. No extra bound is passed to integer here,
        // unlike the position in the track stage move.
        leaf("weight") { string("idOrName") { suggestPlayers(gradeway); integer("weight") { act("player.setWeight") { gradeway.players.setWeight(it, arg("idOrName"), intParam("weight")) } } } }
        // confirm = true is passed only for delete in the player tree.
        leaf("delete") { string("idOrName") { suggestPlayers(gradeway); act("player.delete", confirm = true) { gradeway.players.delete(it, arg("idOrName")) } } }
        leaf("info") {
            string("idOrName") {
                suggestPlayers(gradeway)
                show("player.info") {
                    // If no player matches the id or name, the block returns null and show is left
                    // to handle the not-found case.
                    val player = gradeway.players.findByIdOrName(arg("idOrName")) ?: return@show null
                    // Each role assignment becomes one line. A null untilAt shows the
                    // "info.permanent" text; otherwise the end time is formatted by formatUTC. A
                    // set pausedAt picks the paused message key.
                    val roles = player.roles.map {
                        val until = Argument.component("until", it.untilAt?.let { at -> Component.text(at.formatUTC()) } ?: tr("info.permanent"))
                        tr(if (it.pausedAt != null) "player.info.role.paused" else "player.info.role", Argument.string("role", it.role.name), until)
                    }
                    // The header carries the name, id, weight and primary role, with "-" when
                    // there is none. The sections follow in a fixed order: roles, permissions,
                    // attributes, then templates.
                    listOf(
                        tr("player.info.header", Argument.string("name", player.name), player.id.value.toIdArgument(),
                            Argument.numeric("weight", player.weight), Argument.string("primary", player.primaryRole?.name ?: "-")),
                        section("roles", roles),
                        section("permissions", permissionLines(player.permissions)),
                        section("attributes", attributeLines(player.attributes)),
                        section("templates", templateLines(player.permissionTemplates)),
                    )
                }
            }
        }
    }
}
