/*
 * Registers the `why` and `whocan` subcommands on a Brigadier builder, asks the permission service
 * for answers and sends them as translatable Adventure components through `commandContext`. `why`
 * resolves a player by id or name, gets every grant path for the permission, and prints a header
 * plus one line per path built by `grantPath`. `whocan` fetches role and player holders, pages
 * only the players, and renders both lists through `joinHolders`. Each player entry runs the
 * matching `why` command when clicked, and a trailing "more" entry runs the next `whocan` page.
 */
package dev.sollenix.gradeway.commands.gradeway

import com.mojang.brigadier.builder.ArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.integer
import dev.sollenix.gradeway.command.intParam
import dev.sollenix.gradeway.command.literal
import dev.sollenix.gradeway.command.string
import dev.sollenix.gradeway.command.stringParam
import dev.sollenix.gradeway.commands.extensions.suggestKnownPermissions
import dev.sollenix.gradeway.commands.extensions.suggestPlayers
import dev.sollenix.gradeway.extensions.toIdArgument
import dev.sollenix.gradeway.services.permission.PermissionInspectionService.GrantSource
import dev.sollenix.gradeway.services.permission.PermissionInspectionService.PermissionGrant
import dev.sollenix.gradeway.services.permission.PermissionInspectionService.PermissionHolder
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.JoinConfiguration
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.minimessage.translation.Argument

/**
 * Players shown per `whocan` page. It drives both the page count and the slice of players shown,
 * and roles are never paged.
 */
private const val WHO_CAN_PAGE_SIZE = 50

/** `/<root> why <player> <permission>` - explain why a player holds a permission. */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.whyCommand(
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    // The `requires` predicate gates the whole `why` subtree, so a source without `gradeway.why`
    // cannot run any of it.
    literal("why") {
        requires { commandContext.hasPermission(it, "gradeway.why") }
        string("player") {
            suggestPlayers(gradeway)
            string("permission") {
                suggestKnownPermissions(gradeway)
                executes {
                    // Arguments are read by the same names they were registered under in the
                    // nested `string` nodes above.
                    val playerValue = it.stringParam("player")
                    val permission = it.stringParam("permission")
                    val player = gradeway.players.findByIdOrName(playerValue)

                    // No player was resolved, so the message echoes the raw input instead of a
                    // player name.
                    if (player == null) {
                        commandContext.sendTranslatedMessage(
                            it.source,
                            Component.translatable(
                                "gradeway.command.why.entityNotFound",
                                Argument.string("player", playerValue)
                            )
                        )
                        // Every branch of this command returns 0, so the result code never tells a
                        // missing player apart from success.
                        return@executes 0
                    }

                    // Each grant describes one route by which the permission reaches the player.
                    // An empty list means the player does not hold it.
                    val grants = gradeway.permissions.explainPlayerPermission(player, permission)

                    if (grants.isEmpty()) {
                        commandContext.sendTranslatedMessage(
                            it.source,
                            Component.translatable(
                                "gradeway.command.why.notGranted",
                                Argument.string("player", player.name),
                                Argument.string("permission", permission)
                            )
                        )
                        return@executes 0
                    }

                    // The count is the number of grant paths, not of players. A permission granted
                    // directly and also through one role gives a count of 2.
                    commandContext.sendTranslatedMessage(
                        it.source,
                        Component.translatable(
                            "gradeway.command.why.header",
                            Argument.string("player", player.name),
                            Argument.string("permission", permission),
                            Argument.numeric("count", grants.size)
                        )
                    )

                    // Lines are sent in the order the service returned the grants.
                    for (grant in grants) {
                        commandContext.sendTranslatedMessage(
                            it.source,
                            Component.translatable(
                                "gradeway.command.why.entry",
                                Argument.component("path", grantPath(grant))
                            )
                        )
                    }

                    0
                }
            }
        }
    }
}

/**
 * `/<root> whocan <permission> [page]` - list the roles and players that hold a
 * permission; paginated, and player entries are clickable "why" commands.
 */
fun <TCommandSource : Any> ArgumentBuilder<TCommandSource, *>.whoCanCommand(
    rootLiteral: String,
    gradeway: CommonGradeway<*>,
    commandContext: CommandContext<TCommandSource>,
) {
    /** Build and send the `whocan` output - a header plus separate roles and players lines. */
    fun handleWhoCan(
        source: TCommandSource,
        permission: String,
        page: Int,
    ) {
        // Roles and players are fetched together. Only the player list is paged below.
        val holders = gradeway.permissions.findPermissionHolders(permission)
        // The empty message appears only when both lists are empty. Roles with no players still go
        // on, and the players line then shows the noEntries placeholder.
        if (holders.roles.isEmpty() && holders.players.isEmpty()) {
            commandContext.sendTranslatedMessage(
                source,
                Component.translatable(
                    "gradeway.command.whocan.empty",
                    Argument.string("permission", permission)
                )
            )
            return
        }

        // Ceiling division: 120 players gives (120 + 49) / 50 = 3 pages. Zero players gives 0,
        // which `maxOf` raises to 1 so the roles line is still sent.
        val pages = maxOf(1, (holders.players.size + WHO_CAN_PAGE_SIZE - 1) / WHO_CAN_PAGE_SIZE)
        // An out-of-range page is clamped, so asking for page 5 of 3 shows page 3.
        val currentPage = page.coerceIn(1, pages)
        // `take` then `drop` cuts the page window. For page 2 of 120 players, take 100 and drop 50
        // leaves players 51 to 100.
        val shownPlayers = holders.players.take(currentPage * WHO_CAN_PAGE_SIZE).drop((currentPage - 1) * WHO_CAN_PAGE_SIZE)
        // Players after this page. On page 1 of 120 this is 70. On page 3 it is 120 - 150 = -30,
        // which suppresses the "more" entry.
        val remainingPlayers = holders.players.size - currentPage * WHO_CAN_PAGE_SIZE
        // This is built even on the last page, but it is only attached when `remainingPlayers` is
        // positive.
        val nextPageCommand = "/$rootLiteral whocan $permission ${currentPage + 1}"

        commandContext.sendTranslatedMessage(
            source,
            Component.translatable(
                "gradeway.command.whocan.header",
                Argument.string("permission", permission)
            )
        )

        // The count and list cover every role, because roles are not paginated.
        commandContext.sendTranslatedMessage(
            source,
            Component.translatable(
                "gradeway.command.whocan.roles",
                Argument.numeric("count", holders.roles.size),
                Argument.component("roles", whoCanRoleList(holders.roles))
            )
        )

        // The count is the total number of player holders, while the list holds only the current
        // page's slice.
        commandContext.sendTranslatedMessage(
            source,
            Component.translatable(
                "gradeway.command.whocan.players",
                Argument.numeric("count", holders.players.size),
                Argument.component(
                    "players",
                    whoCanPlayerList(shownPlayers, rootLiteral, permission, remainingPlayers, nextPageCommand)
                )
            )
        )
    }

    literal("whocan") {
        requires { commandContext.hasPermission(it, "gradeway.whocan") }
        string("permission") {
            suggestKnownPermissions(gradeway)
            executes {
                // With no page argument the first page is shown.
                handleWhoCan(
                    it.source, it.stringParam("permission"), 1
                )
                0
            }
            // This branch reads the optional page number and passes it through, and `handleWhoCan`
            // clamps it.
            integer("page", 1) {
                executes {
                    handleWhoCan(
                        it.source, it.stringParam("permission"), it.intParam("page")
                    )
                    0
                }
            }
        }
    }
}

/** Build the list of roles that hold a permission. */
fun whoCanRoleList(roles: List<PermissionHolder>): Component {
    // Direct and inherited holders use different translation keys, so the two kinds can be told
    // apart in the output.
    val entries = roles.map { role ->
        val key = if (role.direct) "gradeway.command.whocan.role.direct" else "gradeway.command.whocan.role.inherited"
        Component.translatable(
            key,
            role.id.toIdArgument(),
            Argument.string("role", role.name)
        )
    }

    return joinHolders(entries)
}

/**
 * Build the list of players that hold a permission. Each entry is a
 * clickable "why" command. `remaining` > 0 appends a "more" entry that runs `nextPageCommand`.
 */
fun whoCanPlayerList(
    players: List<PermissionHolder>,
    rootLiteral: String,
    permission: String,
    remaining: Int = 0,
    nextPageCommand: String = "",
): Component {
    // The `why` command text is used both as a display argument and as the click action. When
    // `remaining` is positive, the following `let` appends one clickable "more" entry after the
    // players, showing that count and running `nextPageCommand`.
    val entries = players.map { player ->
        val whyCommand = "/$rootLiteral why ${player.name} $permission"
        val key = if (player.direct) "gradeway.command.whocan.player.direct" else "gradeway.command.whocan.player.inherited"
        Component.translatable(
            key,
            Argument.string("player", player.name),
            Argument.string("command", whyCommand)
        ).clickEvent(ClickEvent.runCommand(whyCommand))
    }.let { if (remaining > 0) it + Component.translatable("gradeway.command.whocan.more", Argument.numeric("count", remaining)).clickEvent(ClickEvent.runCommand(nextPageCommand)) else it }

    return joinHolders(entries)
}

/**
 * An empty list becomes a single placeholder component. Otherwise the separator goes only between
 * entries, not at either end.
 */
private fun joinHolders(entries: List<Component>): Component {
    if (entries.isEmpty()) {
        return Component.translatable("gradeway.command.info.noEntries")
    }

    return Component.join(
        JoinConfiguration.separator(Component.translatable("gradeway.command.whocan.separator")),
        entries
    )
}

/** Format a grant path as its source nodes followed by the permission node, joined by the why separator. */
internal fun grantPath(grant: PermissionGrant): Component {
    // `when` is used as an expression without `else`, so it must cover every `GrantSource`
    // subtype. A new subtype needs its own key here before this compiles.
    val nodes = grant.path.map { node ->
        val key = when (node) {
            is GrantSource.Player -> "gradeway.command.why.node.player"
            is GrantSource.Role -> "gradeway.command.why.node.role"
            is GrantSource.Group -> "gradeway.command.why.node.group"
            is GrantSource.Template -> "gradeway.command.why.node.template"
        }
        Component.translatable(
            key,
            node.id.toIdArgument(),
            Argument.string("name", node.name)
        )
    }

    // The permission itself is always the final node. It shows its id, value and type name.
    val permissionNode = Component.translatable(
        "gradeway.command.why.node.permission",
        grant.permission.id.value.toIdArgument(),
        Argument.string("permission", grant.permission.value),
        Argument.string("type", grant.permission.type.name)
    )

    // Path order is kept, with sources first and then the permission, for example player, role,
    // permission.
    return Component.join(
        JoinConfiguration.separator(Component.translatable("gradeway.command.why.separator")),
        nodes + permissionNode
    )
}
