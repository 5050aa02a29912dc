/*
 * Suggestion providers for string arguments: player names and known permission nodes, filtered by
 * what the sender has typed so far (ignoring case).
 */
package dev.sollenix.gradeway.commands.extensions

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway

/** Suggests the names of known players. */
fun <S> RequiredArgumentBuilder<S, *>.suggestPlayers(gradeway: CommonGradeway<*>) =
    suggestFrom { TODO("Step 7") }

/** Suggests the nodes in the known-permission registry. */
fun <S> RequiredArgumentBuilder<S, *>.suggestKnownPermissions(gradeway: CommonGradeway<*>) =
    suggestFrom { gradeway.knownPermissions.registry }

/** Values that need it are quoted, so a wildcard node such as a.b.* parses as a string argument. */
private fun <S> RequiredArgumentBuilder<S, *>.suggestFrom(values: () -> Iterable<String>) {
    suggests { _, builder ->
        val typed = builder.remainingLowerCase.removePrefix("\"")
        values().filter { it.lowercase().startsWith(typed) }
            .forEach { builder.suggest(StringArgumentType.escapeIfRequired(it)) }
        builder.buildFuture()
    }
}
