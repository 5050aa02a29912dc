/*
 * Roles, groups, players and attributes through the public services. Each change leaves
 * its row, its audit entry and its post-event; a cancelled pre-event changes nothing; and the rules
 * and error paths of each family (names, parent cycles, defaults, timed and paused roles, the
 * expiry sweep, typed attributes).
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import arrow.core.getOrElse
import dev.sollenix.gradeway.TestGradeway
import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.attribute.types.IntegerAttributeType
import dev.sollenix.gradeway.attribute.types.StringAttributeType
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.database.models.log.AuditLogsTable
import dev.sollenix.gradeway.database.models.log.DatabaseAuditLogEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.events.attribute.AttributeAddedEvent
import dev.sollenix.gradeway.events.group.GroupCreatedEvent
import dev.sollenix.gradeway.events.group.GroupRoleAddedEvent
import dev.sollenix.gradeway.events.player.PlayerCreatedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleAddedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleExpiredEvent
import dev.sollenix.gradeway.events.role.RoleCreatedEvent
import dev.sollenix.gradeway.events.role.RoleDefaultChangedEvent
import dev.sollenix.gradeway.events.role.RoleRenameEvent
import dev.sollenix.gradeway.events.role.RoleWeightChangedEvent
import dev.sollenix.gradeway.managers.subscribe
import dev.sollenix.gradeway.services.AttributeService.AddAttributeError
import dev.sollenix.gradeway.services.AttributeService.ClearAttributesError
import dev.sollenix.gradeway.services.AttributeService.RemoveAttributeError
import dev.sollenix.gradeway.services.AttributeService.UpdateAttributeError
import dev.sollenix.gradeway.services.GroupService.AddTargetError
import dev.sollenix.gradeway.services.GroupService.RemoveTargetError
import dev.sollenix.gradeway.services.PlayerService.AddRoleError
import dev.sollenix.gradeway.services.PlayerService.PauseRoleError
import dev.sollenix.gradeway.services.PlayerService.RemoveRoleError
import dev.sollenix.gradeway.services.PlayerService.ResumeRoleError
import dev.sollenix.gradeway.services.RoleService.AddParentError
import dev.sollenix.gradeway.services.RoleService.CreateRoleError
import dev.sollenix.gradeway.services.RoleService.RemoveParentError
import dev.sollenix.gradeway.services.RoleService.SetDefaultError
import dev.sollenix.gradeway.services.RoleService.SetNameError
import dev.sollenix.gradeway.services.RoleService.SetWeightError
import dev.sollenix.gradeway.withGradeway
import java.time.Duration
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.test.fail
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Every change here is made as Console, which is what findByActor(A) counts.
 */
private val A = Actor.Console

/**
 * Unwraps a Right, or fails the test with the Left value in the message.
 */
private fun <L, R> Either<L, R>.ok(): R = getOrElse { fail("expected Right, got $it") }

/** The audit actions stored for [target], sorted. */
private fun TestGradeway.actions(target: Target): List<String> = transaction(gradeway.database) {
    // Matches target type and id together; sorting makes the result independent of write order.
    DatabaseAuditLogEntity.find { (AuditLogsTable.targetType eq target.type) and (AuditLogsTable.targetId eq target.id) }.map { it.action }.sorted()
}

/** Every post-event fired from now on. */
private fun TestGradeway.posts(): List<PostEvent> = mutableListOf<PostEvent>().also { list -> gradeway.events.subscribe<PostEvent>(list) { list += it } }

/**
 * Sorted role names of a stored player; the !! fails when no row exists.
 */
private fun TestGradeway.roleNames(playerId: UUID): List<String> =
    transaction(gradeway.database) { DatabasePlayerEntity.findById(playerId)!!.roles.map { it.role.name }.sorted() }

class EntityServicesTest {
    @Test
    fun `each family's change leaves its row, its audit entry and its post-event`() = withGradeway { t ->
        val g = t.gradeway
        // Subscribed before the first change, so all seven post-events are captured in order.
        val posts = t.posts()
        val role = g.roles.create(A, "admin").ok()
        // The builder block sets the group's defaultWeight to 10.
        val group = g.groups.create(A, "staff") { defaultWeight = 10 }.ok()
        val id = UUID.randomUUID()
        g.players.create(A, id, "alice").ok()
        val prefix = Key.key("gw:prefix")
        val attribute = g.attributes.addRoleAttribute(A, "admin", Attribute(prefix, StringAttributeType, "[A]")).ok()
        // admin has no weight yet, so joining the group gives it 10; that adds the role's update
        // audit entry and a RoleWeightChangedEvent.
        g.groups.addRoleToGroup(A, "staff", role).ok()
        g.players.addRole(A, "alice", "admin").ok()

        // Looked up by its upper-case name; the lookup ignores case.
        assertEquals(10, g.roles.findByIdOrName("ADMIN")?.weight, "a role with no weight takes its group's default")
        // findByIdOrName also accepts the id as a string.
        assertEquals("staff", g.groups.findByIdOrName(group.id.value.toString())?.name)
        assertEquals("alice", g.players.findByIdOrName("Alice")?.name)
        assertEquals("[A]", g.attributes.getRoleAttribute(role.id.value, prefix)?.attribute?.value)
        assertEquals(listOf("admin"), t.roleNames(id))
        assertEquals(listOf("create", "update"), t.actions(Target.role(role.id.value)))
        // Seven: role, group, player and attribute creation, the group membership, the weight
        // update and the player's role.
        assertEquals(7, g.logs.findByActor(A).count(), "one entry a change, read within the call")
        // Each of these has only its create entry; with the role's two that makes five of the
        // seven, so the two membership entries are stored under other targets.
        listOf(Target.group(group.id.value), Target.player(id), Target.roleAttribute(attribute.id.value)).forEach { assertEquals(listOf("create"), t.actions(it)) }
        // Same order as the calls, with the weight change right after the group addition that
        // caused it.
        assertEquals(
            listOf(RoleCreatedEvent::class, GroupCreatedEvent::class, PlayerCreatedEvent::class, AttributeAddedEvent::class,
                GroupRoleAddedEvent::class, RoleWeightChangedEvent::class, PlayerRoleAddedEvent::class),
            posts.map { it::class },
        )
    }

    @Test
    fun `a cancelled pre-event changes nothing and answers Cancelled`() = withGradeway { t ->
        val g = t.gradeway
        val role = g.roles.create(A, "admin").ok()
        // Cancels the pre-event of any role rename.
        g.events.subscribe<RoleRenameEvent>(this) { it.result = Event.CancelledResult.Cancel }
        // Subscribed after the create, so only the rename could show here.
        val posts = t.posts()
        assertEquals(SetNameError.Cancelled, g.roles.setName(A, role, "root").leftOrNull())
        assertEquals("admin", g.roles.findById(role.id.value)?.name)
        assertEquals(listOf("create"), t.actions(Target.role(role.id.value)))
        assertTrue(posts.isEmpty())
    }

    @Test
    fun `roles and groups refuse missing, repeated and circular changes and keep defaults`() = withGradeway { t ->
        val roles = t.gradeway.roles
        listOf("a", "b", "c").forEach { roles.create(A, it).ok() }
        // With a present, the upper-case spelling is answered InvalidName.
        assertEquals(CreateRoleError.InvalidName, roles.create(A, "A").leftOrNull())
        assertEquals(SetWeightError.EntityNotFound, roles.setWeight(A, "nope", 1).leftOrNull())
        assertEquals(SetNameError.NameAlreadySet, roles.setName(A, "a", "a").leftOrNull())

        roles.addParent(A, "a", "b").ok()
        roles.addParent(A, "b", "c").ok()
        // a's parent is b and b's is c, so c taking a as parent would close a loop.
        assertEquals(AddParentError.CircularParent, roles.addParent(A, "c", "a").leftOrNull())
        // A role as its own parent is a loop of one.
        assertEquals(AddParentError.CircularParent, roles.addParent(A, "a", "a").leftOrNull())
        assertEquals(AddParentError.AlreadyParent, roles.addParent(A, "a", "b").leftOrNull())
        roles.removeParent(A, "b", "c").ok()
        assertEquals(RemoveParentError.NotParent, roles.removeParent(A, "b", "c").leftOrNull())

        roles.setDefault(A, "a", true).ok()
        // Without exclusive, b becomes a second default beside a.
        roles.setDefault(A, "b", true).ok()
        // Setting a value the role already has is refused.
        assertEquals(SetDefaultError.DefaultAlreadySet, roles.setDefault(A, "a", true).leftOrNull())
        // Subscribed here so only the exclusive call's events are counted.
        val posts = t.posts()
        roles.setDefault(A, "c", true, exclusive = true).ok()
        assertEquals(listOf("c"), roles.findDefaults().map { it.name })
        // Three flips: c on, a and b off.
        assertEquals(3, posts.filterIsInstance<RoleDefaultChangedEvent>().size, "one event per flipped role")
        // a becomes default again next to c before the new player is created.
        roles.setDefault(A, "a", true).ok()
        val id = t.gradeway.players.create(A, UUID.randomUUID(), "dave").ok().id.value
        assertEquals(listOf("a", "c"), t.roleNames(id), "a new player gets every default role")
        // A null role with false clears every default; the cast picks the RoleEntity overload.
        roles.setDefault(A, null as RoleEntity?, false).ok()
        assertTrue(roles.findDefaults().isEmpty())

        val groups = t.gradeway.groups
        val b = roles.findByIdOrName("b")!!
        groups.create(A, "g").ok()
        groups.addRoleToGroup(A, "g", b).ok()
        // The id overload sees the existing membership too.
        assertEquals(AddTargetError.AlreadyInGroup, groups.addRoleToGroup(A, "g", b.id.value).leftOrNull())
        assertEquals(AddTargetError.EntityNotFound, groups.addRoleToGroup(A, "nope", b).leftOrNull())
        // A random id names no role, which differs from NotInGroup below.
        assertEquals(RemoveTargetError.TargetNotFound, groups.removeRoleFromGroup(A, "g", UUID.randomUUID()).leftOrNull())
        groups.removeRoleFromGroup(A, "g", b).ok()
        assertEquals(RemoveTargetError.NotInGroup, groups.removeRoleFromGroup(A, "g", b).leftOrNull())
        roles.delete(A, "b").ok()
        groups.delete(A, "g").ok()
        assertNull(roles.findByIdOrName("b"))
    }

    @Test
    fun `paused and expired roles stop granting, resume keeps the remaining time, the sweep removes what ran out`() = withGradeway { t ->
        val g = t.gradeway
        val players = g.players
        // Each role grants one node, gw.vip or gw.mod, so nodes() shows which roles currently
        // grant.
        listOf("vip", "mod").forEach { g.roles.create(A, it).ok(); g.permissions.setRolePermission(A, it, "gw.$it").ok() }
        val id = UUID.randomUUID()
        players.create(A, id, "erin").ok()
        fun nodes() = g.permissions.getEffectivePlayerPermissions(id).map { it.value }.toSet()
        val start = t.clock
        // An expiry equal to the present is refused.
        assertEquals(AddRoleError.InvalidExpiry, players.addRole(A, "erin", "vip", start).leftOrNull())
        players.addRole(A, "erin", "vip").ok()
        // vip starts permanent and then gets a one-hour expiry.
        players.setRoleExpiry(A, "erin", "vip", start + Duration.ofHours(1)).ok()
        players.addRole(A, "erin", "mod", start + Duration.ofHours(1)).ok()
        // mod is already held, timed, so a second add is refused.
        assertEquals(AddRoleError.AlreadyHasRole, players.addRole(A, "erin", "mod").leftOrNull())
        players.setPrimaryRole(A, "erin", "vip").ok()
        assertEquals(setOf("gw.vip", "gw.mod"), nodes())

        // mod is paused at start with its full hour left.
        players.pauseRole(A, "erin", "mod").ok()
        // Reads mod's row inside a transaction and flushes it before returning updatedAt.
        fun stamp() = transaction(g.database) { DatabasePlayerEntity[id].roles.single { it.role.name == "mod" }.apply { flush() }.updatedAt }
        assertEquals(stamp(), stamp(), "a row written back unchanged keeps its last-update time")
        assertEquals(PauseRoleError.AlreadyPaused, players.pauseRole(A, "erin", "mod").leftOrNull())
        assertEquals(setOf("gw.vip"), nodes(), "a paused role grants nothing")
        t.advance(Duration.ofMinutes(30))
        // Resumed at start+30 min with 60 minutes left, mod now ends at start+90 min.
        players.resumeRole(A, "erin", "mod").ok()
        assertEquals(ResumeRoleError.NotPaused, players.resumeRole(A, "erin", "mod").leftOrNull())
        // At start+75 min vip, which ended at start+60, grants nothing, while mod, ending at
        // start+90, still does.
        t.advance(Duration.ofMinutes(45))
        assertEquals(setOf("gw.mod"), nodes(), "vip ran out; mod kept the 30 minutes it was paused")

        val expired = mutableListOf<PlayerRoleExpiredEvent>()
        g.events.subscribe<PlayerRoleExpiredEvent>(this) { expired += it }
        // The sweep runs on runPending; only vip has run out, so one event fires, with System as
        // its actor.
        t.scheduler.runPending()
        assertEquals(listOf(Actor.System to "vip"), expired.map { it.actor to g.roles.findById(it.roleId)?.name })
        assertEquals(listOf("mod"), t.roleNames(id))
        assertNull(players.findById(id)?.primaryRoleId, "a role taken away is no longer the primary role")
        players.removeRole(A, "erin", "mod").ok()
        assertEquals(RemoveRoleError.NotHasRole, players.removeRole(A, "erin", "mod").leftOrNull())
    }

    @Test
    fun `attributes read back typed, change type on update, and are removed and cleared`() = withGradeway { t ->
        val attributes = t.gradeway.attributes
        val id = t.gradeway.players.create(A, UUID.randomUUID(), "bob").ok().id.value
        val level = Key.key("gw:level")
        attributes.addPlayerAttribute(A, id, Attribute(level, IntegerAttributeType, 3)).ok()
        // Added by id and read back by name.
        assertEquals(3, attributes.getPlayerAttribute("bob", level)?.attribute?.value)
        assertEquals(AddAttributeError.AttributeAlreadyExists, attributes.addPlayerAttribute(A, "bob", Attribute(level, IntegerAttributeType, 4)).leftOrNull())
        // Updating with a Long changes the stored value's type, read back as 5L.
        attributes.updatePlayerAttribute(A, "bob", level, 5L).ok()
        assertEquals(5L, attributes.getPlayerAttribute(id, level)?.attribute?.value)
        // A list has no registered attribute type; the error is checked only by its type.
        assertIs<UpdateAttributeError.AttributeTypeNotRegistered>(attributes.updatePlayerAttribute(A, id, level, listOf(1)).leftOrNull())
        assertEquals(UpdateAttributeError.AttributeNotExists, attributes.updatePlayerAttribute(A, id, Key.key("gw:none"), 1).leftOrNull())
        attributes.removePlayerAttribute(A, id, level).ok()
        assertEquals(RemoveAttributeError.AttributeNotExists, attributes.removePlayerAttribute(A, id, level).leftOrNull())
        // After the removal the player has no attributes left to clear.
        assertEquals(ClearAttributesError.NoAttributesFound, attributes.clearPlayerAttributes(A, id).leftOrNull())
        assertEquals(ClearAttributesError.EntityNotFound, attributes.clearPlayerAttributes(A, "nobody").leftOrNull())
        // A fresh attribute, so clearing has something to remove.
        attributes.addPlayerAttribute(A, id, Attribute(level, IntegerAttributeType, 1)).ok()
        attributes.clearPlayerAttributes(A, id).ok()
        assertTrue(!attributes.hasPlayerAttribute(id, level))
    }
}
