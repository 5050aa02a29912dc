/*
 * Adds the permission subcommands: permission nodes (create, delete, value, type, list) and
 * permission templates (create, delete, rename, assign, their permissions, links to and copies
 * onto roles, groups and players, info and list).
 */
package dev.sollenix.gradeway.commands.gradeway

import arrow.core.Either
import arrow.core.left
import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.literal
import dev.sollenix.gradeway.command.string
import dev.sollenix.gradeway.commands.extensions.suggestGroups
import dev.sollenix.gradeway.commands.extensions.suggestPermissions
import dev.sollenix.gradeway.commands.extensions.suggestPlayers
import dev.sollenix.gradeway.commands.extensions.suggestRoles
import dev.sollenix.gradeway.commands.extensions.suggestTemplates
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.extensions.toIdArgument
import net.kyori.adventure.text.minimessage.translation.Argument
import org.jetbrains.exposed.v1.core.SortOrder

/** A link, unlink, apply or revoke whose role, group or player does not exist. */
private data object SubjectNotFound

/** `/<root> permission ...` */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.permissionCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) = with(CommandScope(rootLiteral, gradeway, commandContext)) {
    // Node leaves are gated by gradeway.permission.<leaf>; template leaves by
    // gradeway.permission.template.<leaf>.
    branch("permission") {
        leaf("create") {
            string("value") {
                act("permission.create") { gradeway.permissions.createPermission(it, arg("value")) }
                // Each PermissionEntity.Type value becomes its own lower-cased literal, and the
                // block receives that value as <type>. Without a type literal, create is called
                // with no builder block.
                choice("type", PermissionEntity.Type.entries) { type, argument ->
                    act("permission.create", argument) { gradeway.permissions.createPermission(it, arg("value")) { this.type = type } }
                }
            }
        }
        // Deleting a permission waits for confirmation. The parsed name is passed as <permission>.
        leaf("delete") { string("permission") { suggestPermissions(gradeway); act("permission.delete", confirm = true) { gradeway.permissions.deletePermission(it, arg("permission")) } } }
        // The service receives the existing permission and the new value text, and the reply key
        // is permission.setValue.
        leaf("value") { string("permission") { suggestPermissions(gradeway); string("value") { act("permission.setValue") { gradeway.permissions.setPermissionValue(it, arg("permission"), arg("value")) } } } }
        // The type is picked by literal, not parsed from text, so only enum values can be given.
        leaf("type") {
            string("permission") {
                suggestPermissions(gradeway)
                choice("type", PermissionEntity.Type.entries) { type, argument ->
                    act("permission.setType", argument) { gradeway.permissions.setPermissionType(it, arg("permission"), type) }
                }
            }
        }
        // Permissions are listed by value in ascending order, 20 per page. Clicking one runs
        // "/<root> whocan <value>".
        leaf("list") { listing("permission.list", "whocan") { limit -> gradeway.permissions.listPermissions(orderBy = setOf(PermissionsTable.value to SortOrder.ASC), limit = limit).map { it.value } } }
        branch("template") {
            // The enum values are read once and shared by create and assign, so both offer the
            // same literals.
            val assignable = PermissionTemplateEntity.AssignedTo.entries
            leaf("create") {
                string("name") {
                    act("permission.template.create") { gradeway.permissions.createTemplate(it, arg("name")) }
                    // As with permission types, create without an assigned literal leaves
                    // assignedTo to the service.
                    choice("assigned", assignable) { assignedTo, argument ->
                        act("permission.template.create", argument) { gradeway.permissions.createTemplate(it, arg("name")) { this.assignedTo = assignedTo } }
                    }
                }
            }
            // Deleting a template waits for confirmation and replies with <template>.
            leaf("delete") { string("template") { suggestTemplates(gradeway); act("permission.template.delete", confirm = true) { gradeway.permissions.deleteTemplate(it, arg("template")) } } }
            // Renaming replies permission.template.setName with <template> and <name>.
            leaf("rename") { string("template") { suggestTemplates(gradeway); string("name") { act("permission.template.setName") { gradeway.permissions.setTemplateName(it, arg("template"), arg("name")) } } } }
            // Assign replies permission.template.setAssignedTo, with <assigned> set to the chosen
            // literal.
            leaf("assign") {
                string("template") {
                    suggestTemplates(gradeway)
                    choice("assigned", assignable) { assignedTo, argument ->
                        act("permission.template.setAssignedTo", argument) { gradeway.permissions.setTemplateAssignedTo(it, arg("template"), assignedTo) }
                    }
                }
            }
            // Adding a permission to a template suggests both template names and permissions, and
            // replies with <template> and <permission>.
            leaf("add") {
                string("template") { suggestTemplates(gradeway); string("permission") { suggestPermissions(gradeway); act("permission.template.addPermission") { gradeway.permissions.addTemplatePermission(it, arg("template"), arg("permission")) } } }
            }
            // Removal mirrors add but needs no confirmation, unlike clear below.
            leaf("remove") {
                string("template") { suggestTemplates(gradeway); string("permission") { suggestPermissions(gradeway); act("permission.template.removePermission") { gradeway.permissions.removeTemplatePermission(it, arg("template"), arg("permission")) } } }
            }
            // Clearing drops every permission of the template at once, so it waits for
            // confirmation.
            leaf("clear") { string("template") { suggestTemplates(gradeway); act("permission.template.clearPermissions", confirm = true) { gradeway.permissions.clearTemplatePermissions(it, arg("template")) } } }
            // `<op> <template> (role|group|player) <idOrName>`: link and unlink keep the subject
            // following the template; apply and revoke copy its permissions once.
            val subjects: Map<String, (String) -> EventSubject?> = mapOf(
                "role" to { idOrName -> gradeway.roles.findByIdOrName(idOrName)?.let { EventSubject.Role(it.id.value) } },
                "group" to { idOrName -> gradeway.groups.findByIdOrName(idOrName)?.let { EventSubject.Group(it.id.value) } },
                "player" to { idOrName -> gradeway.players.findByIdOrName(idOrName)?.let { EventSubject.Player(it.id.value) } },
            )
            // The operations are looked up once per subject kind and share one reply scheme,
            // permission.template.<operation>.
            val operations: Map<String, (Actor, String, EventSubject) -> Either<*, Unit>> = mapOf(
                "link" to { actor, template, subject -> gradeway.permissions.linkTemplate(actor, template, subject) },
                "unlink" to { actor, template, subject -> gradeway.permissions.unlinkTemplate(actor, template, subject) },
                "apply" to { actor, template, subject -> gradeway.permissions.applyTemplate(actor, template, subject) },
                "revoke" to { actor, template, subject -> gradeway.permissions.revokeTemplate(actor, template, subject) },
            )
            // Each operation becomes its own leaf, gated by
            // gradeway.permission.template.<operation>. mapOf keeps insertion order, so the
            // literals are registered as link, unlink, apply, revoke.
            for ((operation, call) in operations) leaf(operation) {
                string("template") {
                    suggestTemplates(gradeway)
                    // The role, group and player literals are plain literals, not leaves. They add
                    // no node of their own, so the operation's node covers all three kinds.
                    for ((kind, resolve) in subjects) literal(kind) {
                        string("idOrName") {
                            // Suggestions follow the subject kind; any kind other than role or
                            // group gets player names.
                            when (kind) { "role" -> suggestRoles(gradeway); "group" -> suggestGroups(gradeway); else -> suggestPlayers(gradeway) }
                            // When the role, group or player is not found, the service is never
                            // called. The reply is permission.template.<operation>.subjectNotFound
                            // with <template> and <entity>.
                            act("permission.template.$operation") { actor ->
                                resolve(arg("idOrName"))?.let { call(actor, arg("template"), it) } ?: SubjectNotFound.left()
                            }
                        }
                    }
                }
            }
            // Info reads the template's permissions inside show's transaction. An unknown template
            // replies permission.template.info.entityNotFound.
            leaf("info") {
                string("template") {
                    suggestTemplates(gradeway)
                    show("permission.template.info") {
                        val template = gradeway.permissions.findTemplateByIdOrName(arg("template")) ?: return@show null
                        listOf(
                            tr("permission.template.info.header", Argument.string("name", template.name), template.id.value.toIdArgument(),
                                Argument.string("assigned", template.assignedTo.name.lowercase())),
                            section("permissions", template.permissions.map { entry(it.permission.value) }),
                        )
                    }
                }
            }
            // Templates are listed by name, 20 per page. Clicking one runs "/<root> permission
            // template info <name>".
            leaf("list") {
                listing("permission.template.list", "permission template info") { limit ->
                    gradeway.permissions.listTemplates(orderBy = setOf(PermissionTemplatesTable.name to SortOrder.ASC), limit = limit).map { it.name }
                }
            }
        }
    }
}
