/*
 * Suggestion providers for string arguments: player, role, group, template and track names, known
 * permission nodes and file names, filtered by what the sender has typed so far (ignoring case).
 * Names come from the suggestion index in gradeway.caches; tracks, which it does not hold, from the
 * track service.
 */
package dev.sollenix.gradeway.commands.extensions

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.database.models.track.TracksTable
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/** Suggests the names of known players. */
fun <S> RequiredArgumentBuilder<S, *>.suggestPlayers(gradeway: CommonGradeway<*>) =
    suggestFrom { gradeway.caches.suggestions.players.values }

fun <S> RequiredArgumentBuilder<S, *>.suggestRoles(gradeway: CommonGradeway<*>) =
    suggestFrom { gradeway.caches.suggestions.roles.values }

fun <S> RequiredArgumentBuilder<S, *>.suggestGroups(gradeway: CommonGradeway<*>) =
    suggestFrom { gradeway.caches.suggestions.groups.values }

fun <S> RequiredArgumentBuilder<S, *>.suggestTemplates(gradeway: CommonGradeway<*>) =
    suggestFrom { gradeway.caches.suggestions.permissionTemplates.values }

fun <S> RequiredArgumentBuilder<S, *>.suggestTracks(gradeway: CommonGradeway<*>) =
    suggestFrom { transaction(gradeway.database) { gradeway.tracks.list(orderBy = setOf(TracksTable.slug to SortOrder.ASC), limit = 100).map { it.slug } } }

/** Suggests the stored permission nodes and the known ones. */
fun <S> RequiredArgumentBuilder<S, *>.suggestPermissions(gradeway: CommonGradeway<*>) =
    suggestFrom { (gradeway.caches.suggestions.permissions.values + gradeway.knownPermissions.registry).distinct() }

/** Suggests the names of the files in [directory] below the Gradeway directory. */
fun <S> RequiredArgumentBuilder<S, *>.suggestFiles(gradeway: CommonGradeway<*>, directory: String) =
    suggestFrom { gradeway.directory.resolve(directory).listDirectoryEntries().map { it.name } }

/** Suggests the nodes in the known-permission registry. */
fun <S> RequiredArgumentBuilder<S, *>.suggestKnownPermissions(gradeway: CommonGradeway<*>) =
    suggestFrom { gradeway.knownPermissions.registry }

/**
 * Values that need it are quoted, so a wildcard node such as a.b.* parses as a string argument. A
 * source that fails (no database yet, a missing directory) suggests nothing.
 */
fun <S> RequiredArgumentBuilder<S, *>.suggestFrom(values: () -> Iterable<String>) {
    suggests { _, builder ->
        val typed = builder.remainingLowerCase.removePrefix("\"")
        runCatching(values).getOrDefault(emptyList()).filter { it.lowercase().startsWith(typed) }
            .forEach { builder.suggest(StringArgumentType.escapeIfRequired(it)) }
        builder.buildFuture()
    }
}
