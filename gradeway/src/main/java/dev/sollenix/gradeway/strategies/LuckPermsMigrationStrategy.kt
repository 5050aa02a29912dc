/*
 * Imports a LuckPerms export file into Gradeway. The file is LuckPerms' JSON export, plain or
 * gzipped: {"groups": {name: {"nodes": [...]}}, "tracks": {name: {"groups": [...]}}, "users":
 * {uuid: {"username", "primaryGroup", "nodes": [...]}}}, each node {"key", "value", "expiry"
 * (epoch seconds), "context"}. Groups become roles (weight from `weight.<n>`, parents from
 * `group.<name>`, the other keys as permissions, `false` as a deny), tracks become tracks, users
 * become players with their roles (an expiring `group.<name>` keeps its expiry), primary role and
 * permissions. The whole file is parsed before anything changes, so a malformed file changes
 * nothing. Nodes Gradeway cannot hold as they are (bound to a context, expiring where Gradeway
 * has no expiry, already expired, negated memberships) are skipped and counted in the log;
 * display keys (prefix, suffix, meta, displayname) are ignored. Existing roles, tracks and players
 * are reused, so running the same file again changes nothing.
 */
package dev.sollenix.gradeway.strategies

import arrow.core.Either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.services.PermissionService
import dev.sollenix.gradeway.services.PlayerService
import dev.sollenix.gradeway.services.RoleService
import dev.sollenix.gradeway.services.TrackService
import dev.sollenix.gradeway.strategy.MigrationStrategy
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.zip.GZIPInputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

class LuckPermsMigrationStrategy(val gradeway: CommonGradeway<*>) : MigrationStrategy {
    override val type: String = TYPE

    override fun migrate(file: File): Either<Throwable, Unit> = Either.catch {
        val bytes = file.readBytes()
        val text = if (bytes.size > 1 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte()) {
            GZIPInputStream(bytes.inputStream()).use { it.readBytes() }.toString(Charsets.UTF_8)
        } else bytes.toString(Charsets.UTF_8)
        val export = JSON.decodeFromString(Export.serializer(), text)
        val users = export.users.mapKeys { (id, _) -> UUID.fromString(id) }
        users.forEach { (id, user) -> requireNotNull(user.username) { "User $id has no username." } }
        val referenced = (export.groups.values + users.values).flatMap { it.nodes }.mapNotNull { it.group } +
            export.tracks.values.flatMap { it.groups }
        val unknown = referenced.toSet() - export.groups.keys
        require(unknown.all { gradeway.roles.findByIdOrName(it) != null }) { "The export names unknown groups: $unknown." }
        Import(gradeway, gradeway.now()).run(export, users)
    }

    /** Applies one parsed export; each service error other than "already so" ends the migration. */
    private class Import(private val gradeway: CommonGradeway<*>, private val now: Instant) {
        private val actor = Actor.System
        private var skipped = 0

        fun run(export: Export, users: Map<UUID, Holder>) {
            export.groups.forEach { (name, group) ->
                val roleWeight = group.nodes.firstNotNullOfOrNull { node -> node.weight.takeIf { node.isUsable() } } ?: 0
                if (gradeway.roles.findByIdOrName(name) == null) {
                    gradeway.roles.create(actor, name) { weight = roleWeight; isDefault = name == DEFAULT_GROUP }.check("create role $name")
                } else {
                    gradeway.roles.setWeight(actor, name, roleWeight).check("set weight of $name", RoleService.SetWeightError.WeightAlreadySet)
                }
            }
            export.groups.forEach { (name, group) ->
                group.nodes.forEach { node ->
                    val parent = node.group
                    when {
                        // Roles have no expiries, so an expiring node of a group cannot be kept.
                        !node.isUsable() || node.expiry != null -> skipped++
                        parent != null -> gradeway.roles.addParent(actor, name, parent)
                            .check("add parent $parent to $name", RoleService.AddParentError.AlreadyParent)
                        node.isPermission -> gradeway.permissions.setRolePermission(actor, name, node.key, node.value)
                            .check("set ${node.key} on $name", PermissionService.SetPermissionError.PermissionAlreadySet)
                    }
                }
            }
            export.tracks.forEach { (slug, track) ->
                if (gradeway.tracks.findByIdOrSlug(slug) == null) gradeway.tracks.create(actor, slug).check("create track $slug")
                track.groups.forEach {
                    gradeway.tracks.addStage(actor, slug, it).check("add $it to track $slug", TrackService.AddStageError.RoleAlreadyInTrack)
                }
            }
            users.forEach { (id, user) -> importUser(id, user) }
            if (skipped > 0) gradeway.logger.warn("LuckPerms migration skipped $skipped node(s) that Gradeway cannot hold as they are.")
        }

        private fun importUser(id: UUID, user: Holder) {
            val player = id.toString()
            if (gradeway.players.findById(id) == null) {
                gradeway.players.create(actor, id, user.username!!).check("create player $id")
            }
            user.nodes.forEach { node ->
                val role = node.group
                when {
                    // Player roles are the one place Gradeway keeps an expiry; permissions have none.
                    !node.isUsable() || (role == null && node.expiry != null) -> skipped++
                    role != null -> gradeway.players.addRole(actor, player, role, node.expiry?.let(Instant::ofEpochSecond))
                        .check("add role $role to $id", PlayerService.AddRoleError.AlreadyHasRole)
                    node.isPermission -> gradeway.permissions.setPlayerPermission(actor, id, node.key, node.value)
                        .check("set ${node.key} on $id", PermissionService.SetPermissionError.PermissionAlreadySet)
                }
            }
            user.primaryGroup?.takeIf { gradeway.roles.findByIdOrName(it) != null }?.let { role ->
                gradeway.players.addRole(actor, player, role).check("add role $role to $id", PlayerService.AddRoleError.AlreadyHasRole)
                gradeway.players.setPrimaryRole(actor, player, role)
                    .check("set primary role of $id", PlayerService.SetPrimaryRoleError.PrimaryRoleAlreadySet)
            }
        }

        /** Global (no context), not expired, and for a membership granted rather than negated. */
        private fun Node.isUsable() =
            isGlobal && (expiry == null || Instant.ofEpochSecond(expiry).isAfter(now)) && (group == null || value)

        private fun <E, T> Either<E, T>.check(what: String, vararg alreadySo: E) {
            onLeft { if (it !in alreadySo) error("LuckPerms migration could not $what: ${it?.let { e -> e::class.simpleName }}") }
        }
    }

    @Serializable
    private class Export(
        val groups: Map<String, Holder> = emptyMap(),
        val tracks: Map<String, Track> = emptyMap(),
        val users: Map<String, Holder> = emptyMap(),
    )

    /** A group or a user; only users have a username and a primary group. */
    @Serializable
    private class Holder(val username: String? = null, val primaryGroup: String? = null, val nodes: List<Node> = emptyList())

    @Serializable
    private class Track(val groups: List<String> = emptyList())

    @Serializable
    private class Node(val key: String, val value: Boolean = true, val expiry: Long? = null, val context: JsonElement? = null) {
        /** The group named by a `group.<name>` membership node, else null. */
        val group: String? get() = key.takeIf { it.startsWith("group.") }?.removePrefix("group.")

        /** The weight of a `weight.<n>` node, else null. */
        val weight: Int? get() = key.takeIf { it.startsWith("weight.") }?.removePrefix("weight.")?.toIntOrNull()

        val isGlobal: Boolean
            get() = context == null || context is JsonNull || (context as? JsonObject)?.isEmpty() == true ||
                (context as? JsonArray)?.isEmpty() == true

        val isPermission: Boolean get() = DISPLAY_PREFIXES.none { key.startsWith(it) } && key.isNotBlank() && key.none(Char::isWhitespace)
    }

    companion object {
        const val TYPE = "luckperms"

        /** LuckPerms gives this group to every user, as Gradeway does with default roles. */
        private const val DEFAULT_GROUP = "default"
        private val DISPLAY_PREFIXES = listOf("group.", "weight.", "prefix.", "suffix.", "meta.", "displayname.")
        private val JSON = Json { ignoreUnknownKeys = true }
    }
}
