/*
 * Adds the group subcommands: create, delete, rename, weight, roles, permissions, info and list.
 */
package dev.sollenix.gradeway.commands.gradeway

import arrow.core.left
import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.integer
import dev.sollenix.gradeway.command.intParam
import dev.sollenix.gradeway.command.string
import dev.sollenix.gradeway.commands.extensions.suggestGroups
import dev.sollenix.gradeway.commands.extensions.suggestRoles
import dev.sollenix.gradeway.database.models.group.GroupsTable
import dev.sollenix.gradeway.extensions.toIdArgument
import dev.sollenix.gradeway.services.GroupService
import net.kyori.adventure.text.minimessage.translation.Argument
import org.jetbrains.exposed.v1.core.SortOrder

/** `/<root> group ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.groupCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) = with(CommandScope(rootLiteral, gradeway, commandContext)) {
    // Leaves below are gated by gradeway.group.<leaf>; the role pair is gated by
    // gradeway.group.role.add and gradeway.group.role.remove.
    branch("group") {
        leaf("create") {
            string("name") {
                // Without weight the create call gets no builder block. With weight, the block
                // sets defaultWeight from the parsed integer; both reply under group.create.
                act("group.create") { gradeway.groups.create(it, arg("name")) }
                integer("weight") { act("group.create") { gradeway.groups.create(it, arg("name")) { defaultWeight = intParam("weight") } } }
            }
        }
        // Delete is deferred until the source confirms. It replies group.delete.success or an
        // error case, with <entity> for idOrName.
        leaf("delete") { string("idOrName") { suggestGroups(gradeway); act("group.delete", confirm = true) { gradeway.groups.delete(it, arg("idOrName")) } } }
        // The reply key is group.setName, not group.rename, with <entity> and <name>.
        leaf("rename") { string("idOrName") { suggestGroups(gradeway); string("name") { act("group.setName") { gradeway.groups.setName(it, arg("idOrName"), arg("name")) } } } }
        // The weight leaf replies group.setDefaultWeight with <entity> and <weight>.
        leaf("weight") { string("idOrName") { suggestGroups(gradeway); integer("weight") { act("group.setDefaultWeight") { gradeway.groups.setDefaultWeight(it, arg("idOrName"), intParam("weight")) } } } }
        // The service takes the role as an entity, so it is looked up here first.
        branch("role") {
            leaf("add") {
                string("idOrName") {
                    suggestGroups(gradeway)
                    string("role") {
                        suggestRoles(gradeway)
                        // An unknown role name never reaches the group service. It replies
                        // group.addRole.targetNotFound, since the case name comes from the error's
                        // class name.
                        act("group.addRole") { actor ->
                            val role = gradeway.roles.findByIdOrName(arg("role")) ?: return@act GroupService.AddTargetError.TargetNotFound.left()
                            gradeway.groups.addRoleToGroup(actor, arg("idOrName"), role)
                        }
                    }
                }
            }
            leaf("remove") {
                string("idOrName") {
                    suggestGroups(gradeway)
                    string("role") {
                        suggestRoles(gradeway)
                        // Same as add: a missing role is answered with
                        // RemoveTargetError.TargetNotFound before removeRoleFromGroup is called.
                        act("group.removeRole") { actor ->
                            val role = gradeway.roles.findByIdOrName(arg("role")) ?: return@act GroupService.RemoveTargetError.TargetNotFound.left()
                            gradeway.groups.removeRoleFromGroup(actor, arg("idOrName"), role)
                        }
                    }
                }
            }
        }
        // The shared permission sub-tree is mounted under entityType "group". Keys become
        // group.setPermission-style keys, and nodes become gradeway.group.permission.*.
        permissionCommands(
            this@with, "group", { suggestGroups(gradeway) },
            { actor, idOrName, permission, status -> gradeway.groups.setPermission(actor, idOrName, permission, status) },
            { actor, idOrName, permission -> gradeway.groups.unsetPermission(actor, idOrName, permission) },
            { actor, idOrName -> gradeway.groups.clearPermissions(actor, idOrName) },
        )
        leaf("info") {
            string("idOrName") {
                suggestGroups(gradeway)
                // show runs the whole block in one database transaction, so reading roles,
                // permissions and permissionTemplates happens inside it. A null result replies
                // group.info.entityNotFound.
                show("group.info") {
                    val group = gradeway.groups.findByIdOrName(arg("idOrName")) ?: return@show null
                    listOf(
                        tr("group.info.header", Argument.string("name", group.name), group.id.value.toIdArgument(), Argument.numeric("weight", group.defaultWeight)),
                        section("roles", group.roles.map { entry(it.name) }),
                        section("permissions", permissionLines(group.permissions)),
                        section("templates", templateLines(group.permissionTemplates)),
                    )
                }
            }
        }
        // listing asks for page × 20 names sorted by name, then drops the earlier pages. For
        // example, page 3 fetches 60 and shows names 41–60. Clicking a name runs "/<root> group
        // info <name>".
        leaf("list") { listing("group.list", "group info") { limit -> gradeway.groups.list(orderBy = setOf(GroupsTable.name to SortOrder.ASC), limit = limit).map { it.name } } }
    }
}
