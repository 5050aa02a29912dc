/*
 * Adds the role subcommands: create, delete, rename, weight, default, parents, permissions, attributes, info and list.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.bool
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.integer
import dev.sollenix.gradeway.command.intParam
import dev.sollenix.gradeway.command.string
import dev.sollenix.gradeway.commands.extensions.suggestRoles
import dev.sollenix.gradeway.database.models.role.RolesTable
import dev.sollenix.gradeway.extensions.toIdArgument
import net.kyori.adventure.text.minimessage.translation.Argument
import org.jetbrains.exposed.v1.core.SortOrder

/** `/<root> role ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.roleCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) = with(CommandScope(rootLiteral, gradeway, commandContext)) {
    branch("role") {
        // Create takes only the new name, so no role suggestions are offered for it.
        leaf("create") { string("name") { act("role.create") { gradeway.roles.create(it, arg("name")) } } }
        // Delete passes confirm = true, unlike the other role actions.
        leaf("delete") { string("idOrName") { suggestRoles(gradeway); act("role.delete", confirm = true) { gradeway.roles.delete(it, arg("idOrName")) } } }
        // The first argument is an existing role and gets suggestions. The second is the new name
        // and gets none.
        leaf("rename") { string("idOrName") { suggestRoles(gradeway); string("name") { act("role.setName") { gradeway.roles.setName(it, arg("idOrName"), arg("name")) } } } }
        leaf("weight") { string("idOrName") { suggestRoles(gradeway); integer("weight") { act("role.setWeight") { gradeway.roles.setWeight(it, arg("idOrName"), intParam("weight")) } } } }
        leaf("default") {
            string("idOrName") {
                suggestRoles(gradeway)
                bool("value") {
                    // Without the exclusive flag, setDefault is called with three arguments, so
                    // exclusive takes whatever default the service declares.
                    act("role.setDefault") { gradeway.roles.setDefault(it, arg("idOrName"), flag("value")) }
                    // The exclusive flag is nested under value, so it can only be given after
                    // value. It runs under the same "role.setDefault" key.
                    bool("exclusive") { act("role.setDefault") { gradeway.roles.setDefault(it, arg("idOrName"), flag("value"), flag("exclusive")) } }
                }
            }
        }
        // Both arguments are suggested from roles, because a parent is itself a role.
        branch("parent") {
            leaf("add") { string("idOrName") { suggestRoles(gradeway); string("parent") { suggestRoles(gradeway); act("role.addParent") { gradeway.roles.addParent(it, arg("idOrName"), arg("parent")) } } } }
            leaf("remove") { string("idOrName") { suggestRoles(gradeway); string("parent") { suggestRoles(gradeway); act("role.removeParent") { gradeway.roles.removeParent(it, arg("idOrName"), arg("parent")) } } } }
        }
        // These are the same shared builders the player tree uses, here bound to the role variants
        // of the permission service.
        permissionCommands(
            this@with, "role", { suggestRoles(gradeway) },
            { actor, idOrName, permission, status -> gradeway.permissions.setRolePermission(actor, idOrName, permission, status) },
            { actor, idOrName, permission -> gradeway.permissions.unsetRolePermission(actor, idOrName, permission) },
            { actor, idOrName -> gradeway.permissions.clearRolePermissions(actor, idOrName) },
        )
        // As with players, the "has" lambda takes no actor, while the add, update, remove and
        // clear lambdas take the acting source first.
        attributeCommands(
            this@with, "role", { suggestRoles(gradeway) },
            { idOrName, key -> gradeway.attributes.hasRoleAttribute(idOrName, key) },
            { actor, idOrName, attribute -> gradeway.attributes.addRoleAttribute(actor, idOrName, attribute) },
            { actor, idOrName, key, value -> gradeway.attributes.updateRoleAttribute(actor, idOrName, key, value) },
            { actor, idOrName, key -> gradeway.attributes.removeRoleAttribute(actor, idOrName, key) },
            { actor, idOrName -> gradeway.attributes.clearRoleAttributes(actor, idOrName) },
        )
        leaf("info") {
            string("idOrName") {
                suggestRoles(gradeway)
                show("role.info") {
                    // An unknown id or name ends the block with null and leaves the not-found case
                    // to show.
                    val role = gradeway.roles.findByIdOrName(arg("idOrName")) ?: return@show null
                    // The default flag is shown through toString, so it reads "true" or "false".
                    // Parents and groups are listed by name only.
                    listOf(
                        tr("role.info.header", Argument.string("name", role.name), role.id.value.toIdArgument(),
                            Argument.numeric("weight", role.weight), Argument.string("default", role.isDefault.toString())),
                        section("parents", role.parents.map { entry(it.parent.name) }),
                        section("groups", role.groups.map { entry(it.group.name) }),
                        section("permissions", permissionLines(role.permissions)),
                        section("attributes", attributeLines(role.attributes)),
                        section("templates", templateLines(role.permissionTemplates)),
                    )
                }
            }
        }
        // listing hands in a limit. Roles come back sorted by name ascending, and only their names
        // are passed on. "role info" is the command text given to listing.
        leaf("list") { listing("role.list", "role info") { limit -> gradeway.roles.list(orderBy = setOf(RolesTable.name to SortOrder.ASC), limit = limit).map { it.name } } }
    }
}
