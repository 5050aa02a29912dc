/*
 * The default Caches: a per-player map of node -> effective answer and the suggestion index read
 * from the database. A change to one player drops that player's answers, a creation none, any
 * other change all of them, and the end of a player's timed role drops that player's; a change of
 * a name drops the suggestion index. EventDispatch hands every post-event, local or relayed, to
 * invalidate as soon as it is dispatched, before listeners run.
 */
package dev.sollenix.gradeway.platform

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.events.group.GroupCreatedEvent
import dev.sollenix.gradeway.events.group.GroupDeletedEvent
import dev.sollenix.gradeway.events.group.GroupRenamedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeCreatedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeDeletedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeValueChangedEvent
import dev.sollenix.gradeway.events.permission.PermissionsAssignedEvent
import dev.sollenix.gradeway.events.permission.PermissionsClearedEvent
import dev.sollenix.gradeway.events.permission.PermissionsUnassignedEvent
import dev.sollenix.gradeway.events.player.PlayerCreatedEvent
import dev.sollenix.gradeway.events.player.PlayerDeletedEvent
import dev.sollenix.gradeway.events.player.PlayerPrimaryRoleChangedEvent
import dev.sollenix.gradeway.events.player.PlayerRenamedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleAddedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleExpiredEvent
import dev.sollenix.gradeway.events.player.PlayerRoleExpiryChangedEvent
import dev.sollenix.gradeway.events.player.PlayerRolePausedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleRemovedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleResumedEvent
import dev.sollenix.gradeway.events.player.PlayerWeightChangedEvent
import dev.sollenix.gradeway.events.role.RoleCreatedEvent
import dev.sollenix.gradeway.events.role.RoleDeletedEvent
import dev.sollenix.gradeway.events.role.RoleRenamedEvent
import dev.sollenix.gradeway.events.template.TemplateAppliedEvent
import dev.sollenix.gradeway.events.template.TemplateCreatedEvent
import dev.sollenix.gradeway.events.template.TemplateDeletedEvent
import dev.sollenix.gradeway.events.template.TemplateLinkedEvent
import dev.sollenix.gradeway.events.template.TemplateRenamedEvent
import dev.sollenix.gradeway.events.template.TemplateRevokedEvent
import dev.sollenix.gradeway.events.template.TemplateUnlinkedEvent
import dev.sollenix.gradeway.events.track.PlayerDemotedEvent
import dev.sollenix.gradeway.events.track.PlayerPromotedEvent
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

public class CommonCaches(private val gradeway: CommonGradeway<*>) : Caches {
    /** One player's answers, all dropped once [until] (the end of a timed role they hold) is reached. */
    private class Answers : ConcurrentHashMap<String, Boolean>() {
        @Volatile var until: Instant = Instant.MAX
    }

    private val effective = ConcurrentHashMap<UUID, Answers>()

    override val suggestions: SuggestionIndex = CommonSuggestionIndex(gradeway)

    override fun effectivePermission(playerId: UUID, permission: String, compute: () -> Pair<Boolean, Instant?>): Boolean {
        // A timed role stops granting when it ends, not when the expiry sweep's event arrives.
        effective[playerId]?.let { if (!gradeway.now().isBefore(it.until)) effective.remove(playerId, it) }
        val answers = effective.computeIfAbsent(playerId) { Answers() }
        val node = permission.lowercase()
        // Not computeIfAbsent: compute reads the database and may check other nodes meanwhile. An
        // invalidation during compute detaches this map, so a stale answer lands nowhere.
        return answers[node] ?: compute().let { (answer, until) ->
            if (until != null && until < answers.until) answers.until = until
            answer.also { answers[node] = it }
        }
    }

    private fun invalidatePlayer(playerId: UUID) {
        effective.remove(playerId)
    }

    override fun invalidate(event: PostEvent) {
        when (event) {
            is PlayerCreatedEvent, is PlayerDeletedEvent, is PlayerRenamedEvent, is RoleCreatedEvent,
            is RoleDeletedEvent, is RoleRenamedEvent, is GroupCreatedEvent, is GroupDeletedEvent,
            is GroupRenamedEvent, is PermissionNodeCreatedEvent, is PermissionNodeDeletedEvent,
            is PermissionNodeValueChangedEvent, is TemplateCreatedEvent, is TemplateDeletedEvent,
            is TemplateRenamedEvent -> suggestions.clear()
        }
        when (event) {
            // Nothing holds what was just created, so no answer changes.
            is PermissionNodeCreatedEvent, is RoleCreatedEvent, is GroupCreatedEvent, is TemplateCreatedEvent -> Unit
            else -> playerOf(event)?.let(::invalidatePlayer) ?: effective.clear()
        }
    }

    override fun invalidateAll() {
        effective.clear()
        suggestions.clear()
    }

    /** The one player whose answers [event] changes, or null when it may change anyone's. */
    private fun playerOf(event: PostEvent): UUID? = when (event) {
        is PlayerCreatedEvent -> event.playerId
        is PlayerDeletedEvent -> event.playerId
        is PlayerPrimaryRoleChangedEvent -> event.playerId
        is PlayerRenamedEvent -> event.playerId
        is PlayerRoleAddedEvent -> event.playerId
        is PlayerRoleExpiredEvent -> event.playerId
        is PlayerRoleExpiryChangedEvent -> event.playerId
        is PlayerRolePausedEvent -> event.playerId
        is PlayerRoleRemovedEvent -> event.playerId
        is PlayerRoleResumedEvent -> event.playerId
        is PlayerWeightChangedEvent -> event.playerId
        is PlayerPromotedEvent -> event.playerId
        is PlayerDemotedEvent -> event.playerId
        is PermissionsAssignedEvent -> (event.subject as? EventSubject.Player)?.id
        is PermissionsUnassignedEvent -> (event.subject as? EventSubject.Player)?.id
        is PermissionsClearedEvent -> (event.subject as? EventSubject.Player)?.id
        is TemplateAppliedEvent -> (event.subject as? EventSubject.Player)?.id
        is TemplateRevokedEvent -> (event.subject as? EventSubject.Player)?.id
        is TemplateLinkedEvent -> (event.subject as? EventSubject.Player)?.id
        is TemplateUnlinkedEvent -> (event.subject as? EventSubject.Player)?.id
        else -> null
    }
}
