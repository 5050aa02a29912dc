/*
 * The permission and attribute sub-trees that roles, groups and players share, built on the
 * command classes in commands.extensions: `permission set|unset|clear` and `attribute
 * set|remove|clear`, each below the entity's own literal and with keys under its entityType.
 */
package dev.sollenix.gradeway.commands.gradeway

import arrow.core.Either
import arrow.core.left
import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.attribute.AttributeType
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.command.bool
import dev.sollenix.gradeway.command.string
import dev.sollenix.gradeway.commands.extensions.ClearEntityAttributesCommand
import dev.sollenix.gradeway.commands.extensions.ClearEntityPermissionsAction
import dev.sollenix.gradeway.commands.extensions.RemoveEntityAttributeCommand
import dev.sollenix.gradeway.commands.extensions.SetEntityPermissionCommand
import dev.sollenix.gradeway.commands.extensions.SetEntityPermissionWithStatusCommand
import dev.sollenix.gradeway.commands.extensions.requestConfirmation
import dev.sollenix.gradeway.commands.extensions.suggestFrom
import dev.sollenix.gradeway.commands.extensions.suggestPermissions
import dev.sollenix.gradeway.registries.AttributeTypeRegistry
import dev.sollenix.gradeway.services.AttributeService
import dev.sollenix.gradeway.services.PermissionService
import net.kyori.adventure.key.Key

/** `permission set <idOrName> <permission> [<status>]`, `permission unset …`, `permission clear <idOrName>` (confirmed). */
internal fun <S : Any> ArgumentBuilder<S, *>.permissionCommands(
    scope: CommandScope<S>,
    entityType: String,
    entity: RequiredArgumentBuilder<S, String>.() -> Unit,
    set: (Actor, String, String, Boolean) -> Either<PermissionService.SetPermissionError, Unit>,
    unset: (Actor, String, String) -> Either<PermissionService.UnsetPermissionError, Unit>,
    clear: (Actor, String) -> Either<PermissionService.ClearPermissionsError, Unit>,
) = with(scope) {
    // The command classes in commands.extensions take an Any-typed actor. This adapter casts it
    // back to Actor before calling the typed set.
    val setter = { actor: Any, idOrName: String, permission: String, status: Boolean -> set(actor as Actor, idOrName, permission, status) }
    // This branch sits below the entity's own literal, so the nodes become gradeway.<entity
    // literal>.permission.set, unset and clear, for example gradeway.group.permission.set.
    branch("permission") {
        leaf("set") {
            string("idOrName") {
                entity()
                string("permission") {
                    suggestPermissions(gradeway)
                    // Without a status argument this runs SetEntityPermissionCommand; with one,
                    // the WithStatus variant runs. Both get the same setter and entityType, and
                    // erased and forSource bridge the Any-typed classes to this tree's source
                    // type.
                    executes(SetEntityPermissionCommand(setter, erased, entityType).forSource())
                    bool("status") { executes(SetEntityPermissionWithStatusCommand(setter, erased, entityType).forSource()) }
                }
            }
        }
        leaf("unset") {
            string("idOrName") {
                entity()
                string("permission") {
                    suggestPermissions(gradeway)
                    // The reply key is <entityType>.unsetPermission, for example
                    // group.unsetPermission.success. It gets <entity> from idOrName and
                    // <permission>.
                    act("$entityType.unsetPermission") { unset(it, arg("idOrName"), arg("permission")) }
                }
            }
        }
        leaf("clear") {
            string("idOrName") {
                entity()
                // Nothing is cleared here. The action captures the context and idOrName and is
                // handed to requestConfirmation, so clear only runs on confirm.
                executes { c ->
                    val action = ClearEntityPermissionsAction({ actor, idOrName -> clear(actor as Actor, idOrName) }, erased, c.erased(), c.arg("idOrName"), entityType)
                    c.source.requestConfirmation(context, gradeway, rootLiteral, action)
                    0
                }
            }
        }
    }
}

/**
 * `attribute set <idOrName> <key> <type> <value>` (adds the attribute, or updates it when the
 * entity has it), `attribute remove <idOrName> <key>`, `attribute clear <idOrName>` (confirmed).
 */
@Suppress("UNCHECKED_CAST")
internal fun <S : Any> ArgumentBuilder<S, *>.attributeCommands(
    scope: CommandScope<S>,
    entityType: String,
    entity: RequiredArgumentBuilder<S, String>.() -> Unit,
    has: (String, Key) -> Boolean,
    add: (Actor, String, Attribute<Any?>) -> Either<AttributeService.AddAttributeError, *>,
    update: (Actor, String, Key, Any) -> Either<AttributeService.UpdateAttributeError, *>,
    remove: (Actor, String, Key) -> Either<AttributeService.RemoveAttributeError, Unit>,
    clear: (Actor, String) -> Either<AttributeService.ClearAttributesError, Unit>,
) = with(scope) {
    // The attribute commands are gated by gradeway.<entity literal>.attribute.set, remove and
    // clear.
    branch("attribute") {
        leaf("set") {
            string("idOrName") {
                entity()
                string("key") {
                    string("type") {
                        suggestFrom { AttributeTypeRegistry.items.map { it.type } }
                        string("value") {
                            // Whether the attribute already exists is decided before the call, and
                            // that choice also picks the reply key, addAttribute or
                            // updateAttribute. If the has lookup throws, runCatching turns it into
                            // false, so the add path is taken.
                            executes { c ->
                                val idOrName = c.arg("idOrName")
                                val exists = runCatching { has(idOrName, Key.key(c.arg("key"))) }.getOrDefault(false)
                                // Everything in this block runs inside respond's try. A bad key
                                // text or a failing decode therefore replies unexpectedError with
                                // <error>, not an uncaught exception.
                                scope.respond(c, "$entityType.${if (exists) "updateAttribute" else "addAttribute"}") {
                                    val key = Key.key(c.arg("key"))
                                    // An unregistered type returns early with
                                    // AttributeTypeNotRegistered carrying the typed name. It is
                                    // replied as the case attributeTypeNotRegistered under
                                    // whichever key was chosen above.
                                    val type = AttributeTypeRegistry.find(c.arg("type")) as AttributeType<Any?>?
                                        ?: return@respond AttributeService.UpdateAttributeError.AttributeTypeNotRegistered(c.arg("type")).left()
                                    // The registered type turns the value text into its typed
                                    // value. If decoding yields null on the update path, the !!
                                    // below throws inside respond and ends as unexpectedError.
                                    val value = type.decode(c.arg("value"))
                                    val actor = context.sourceToActor(c.source)
                                    // Update receives only the key and the new value. Add receives
                                    // a full Attribute with the key, the resolved type and the
                                    // value.
                                    if (exists) update(actor, idOrName, key, value!!) else add(actor, idOrName, Attribute(key, type, value))
                                }
                                0
                            }
                        }
                    }
                }
            }
        }
        leaf("remove") {
            string("idOrName") {
                entity()
                string("key") {
                    // Remove needs no confirmation; the command class receives the typed remove,
                    // cast from the Any actor.
                    executes(RemoveEntityAttributeCommand({ actor, idOrName, key -> remove(actor as Actor, idOrName, key) }, erased, entityType).forSource())
                }
            }
        }
        leaf("clear") {
            string("idOrName") {
                entity()
                // Unlike permission clear, the command class itself is given gradeway and
                // rootLiteral, the same inputs requestConfirmation takes elsewhere. The cast
                // adapts the Any actor to the typed clear.
                executes(ClearEntityAttributesCommand(erased, gradeway, rootLiteral, { actor, idOrName -> clear(actor as Actor, idOrName) }, entityType).forSource())
            }
        }
    }
}
