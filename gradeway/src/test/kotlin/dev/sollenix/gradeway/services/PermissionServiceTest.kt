/*
 * The effective answer (own nodes, templates, roles by weight, groups, parents, wildcards,
 * cycles; paused and expired roles are in EntityServicesTest), why and whocan, template link
 * against apply, and the error cases of set, unset and clear.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import arrow.core.getOrElse
import dev.sollenix.gradeway.TestGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.database.models.log.DatabaseAuditLogEntity
import dev.sollenix.gradeway.database.models.role.RoleParentsTable
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity.AssignedTo
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.events.permission.PermissionsClearEvent
import dev.sollenix.gradeway.managers.subscribe
import dev.sollenix.gradeway.services.PermissionService.*
import dev.sollenix.gradeway.withGradeway
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.fail
import org.jetbrains.exposed.v1.jdbc.insert
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

private val A = Actor.System

/**
 * Unwraps a Right, or fails the test at once with the Left value in the message, so a step that
 * should succeed cannot pass by unnoticed.
 */
private fun <L, R> Either<L, R>.ok(): R = getOrElse { fail("expected Right, got $it") }

/**
 * Creates a role with the given weight set inside the builder; the first test relies on weight to
 * decide which of two roles wins on a conflicting node.
 */
private fun TestGradeway.role(name: String, weight: Int = 0): RoleEntity = gradeway.roles.create(A, name) { this.weight = weight }.ok()

/**
 * Creates a player under a fresh random UUID, then adds each given role in turn, failing the test
 * if the creation or any role addition returns a Left.
 */
private fun TestGradeway.player(name: String, vararg roles: RoleEntity): PlayerEntity =
    gradeway.players.create(A, UUID.randomUUID(), name).ok().also { p -> roles.forEach { gradeway.players.addRole(A, p, it).ok() } }

class PermissionServiceTest {
    @Test
    fun `resolution keeps the order of precedence`() = withGradeway { t ->
        val p = t.gradeway.permissions
        val low = t.role("low", 1)
        val high = t.role("high", 10)
        // low grants three nodes in one call, while high only denies kit.b, so the two roles
        // conflict on that node.
        p.setRolePermissions(A, low, mapOf("kit.a" to true, "kit.b" to true, "shop.*" to true)).ok()
        p.setRolePermission(A, high, "kit.b", false).ok()
        val id = t.player("alice", low, high).id.value
        p.setPlayerPermission(A, id, "kit.a", false).ok()
        assertFalse(p.hasEffectivePlayerPermission(id, "kit.a"), "the player's deny beats a role's grant")
        assertFalse(p.hasEffectivePlayerPermission(id, "kit.b"), "the higher-weight role's deny beats the lower grant")
        // shop.* matches case-insensitively, covers nodes below it such as SHOP.buy.sword, and
        // also covers the bare prefix shop itself.
        assertTrue(p.hasEffectivePlayerPermission(id, "SHOP.buy.sword") && p.hasEffectivePlayerPermission(id, "shop"))
        // The wildcard extends only at a dot, so a node that merely starts with the same letters
        // is not granted.
        assertFalse(p.hasEffectivePlayerPermission(id, "shopping"))
        // Of the three nodes involved, kit.a is denied by the player and kit.b by high, which
        // leaves shop.* as the only effective grant.
        assertEquals(setOf("shop.*"), p.getEffectivePlayerPermissions(id).map { it.value }.toSet())

        // A role reaches its parents, its groups and its templates; a parent cycle terminates.
        val parent = t.role("parent")
        val child = t.role("child")
        t.gradeway.roles.addParent(A, child, parent).ok()
        // Writes the reverse edge straight into the table, bypassing the role service, so parent
        // and child end up as each other's parents.
        transaction(t.gradeway.database) { RoleParentsTable.insert { it[parentId] = child.id; it[childId] = parent.id } }
        p.setRolePermission(A, parent, "fly").ok()
        val staff = t.gradeway.groups.create(A, "staff").ok()
        t.gradeway.groups.setPermission(A, staff, "chat.color").ok()
        t.gradeway.groups.addRoleToGroup(A, staff, child).ok()
        val template = p.createTemplate(A, "builder").ok()
        p.addTemplatePermission(A, template, "build.*").ok()
        p.linkTemplate(A, template, EventSubject.Role(child.id.value)).ok()
        // child reaches fly through its parent, chat.color through the staff group and build.place
        // through the builder template's build.* wildcard.
        listOf("fly", "chat.color", "build.place").forEach { assertTrue(p.hasEffectiveRolePermission(child.id.value, it), it) }
        assertFalse(p.hasEffectiveRolePermission(child.id.value, "nothing"))
    }

    @Test
    fun `why lists every path and whocan separates direct from inherited`() = withGradeway { t ->
        val p = t.gradeway.permissions
        val base = t.role("base")
        val member = t.role("member", 5)
        t.gradeway.roles.addParent(A, member, base).ok()
        p.setRolePermission(A, member, "home.*").ok()
        val template = p.createTemplate(A, "homes").ok()
        p.addTemplatePermission(A, template, "home.set").ok()
        p.linkTemplate(A, template, EventSubject.Role(base.id.value)).ok()
        // dave holds home.set three ways: his own node, member's home.*, and the template linked
        // to member's parent base.
        val dave = t.player("dave", member)
        p.setPlayerPermission(A, dave, "home.set").ok()
        val eve = t.player("eve", member)
        p.setPlayerPermission(A, eve, "home.set", false).ok()
        t.player("Frank", member)

        val paths = p.explainPlayerPermission(dave, "home.set").map { g -> g.path.joinToString("/") { it.name } + ":" + g.permission.value }
        // Each path starts at the player and names every entity crossed; the player's own node
        // comes first and the template path through member and base comes last.
        assertEquals(listOf("dave:home.set", "dave/member:home.*", "dave/member/base/homes:home.set"), paths)
        // A player's own deny leaves no granting path at all, even though member and base still
        // grant the node.
        assertEquals(emptyList(), p.explainPlayerPermission(eve, "home.set"))

        val holders = p.findPermissionHolders("home.set")
        // member matches through its own home.* and so counts as direct, while base has the node
        // only through a linked template, which does not count as direct.
        assertEquals(listOf("base" to false, "member" to true), holders.roles.map { it.name to it.direct })
        // eve is absent because her own deny wins; dave is direct through his own node and Frank
        // holds it only by inheritance.
        assertEquals(listOf("dave" to true, "Frank" to false), holders.players.map { it.name to it.direct })
    }

    @Test
    fun `a linked template grants live while an applied one is copied once`() = withGradeway { t ->
        val p = t.gradeway.permissions
        val template = p.createTemplate(A, "vip").ok()
        p.addTemplatePermission(A, template, "fly").ok()
        val linked = t.player("linked")
        val applied = t.player("applied")
        p.linkTemplate(A, template, EventSubject.Player(linked.id.value)).ok()
        p.applyTemplate(A, "vip", EventSubject.Player(applied.id.value)).ok()
        // Linking copies nothing, so the player's own nodes stay empty while the effective check
        // sees the template.
        assertFalse(p.hasPlayerPermission(linked, "fly"))
        assertTrue(p.hasEffectivePlayerPermission(linked, "fly") && p.hasPlayerPermission(applied, "fly"))

        // A node added after both the link and the apply reaches the linked player but not the one
        // who received a copy.
        p.addTemplatePermission(A, template, "glow").ok()
        assertTrue(p.hasEffectivePlayerPermission(linked, "glow"))
        assertFalse(p.hasEffectivePlayerPermission(applied, "glow"))

        p.revokeTemplate(A, template, EventSubject.Player(applied.id.value)).ok()
        assertFalse(p.hasEffectivePlayerPermission(applied, "fly"))
        assertEquals(RevokeTemplateError.NotApplied, p.revokeTemplate(A, template, EventSubject.Player(applied.id.value)).leftOrNull())
        p.unlinkTemplate(A, template, EventSubject.Player(linked.id.value)).ok()
        assertFalse(p.hasEffectivePlayerPermission(linked, "fly"))

        // Once the template is assigned to roles only, linking it to a player is refused.
        p.setTemplateAssignedTo(A, template, AssignedTo.ROLE).ok()
        assertEquals(LinkTemplateError.NotAssignable, p.linkTemplate(A, template, EventSubject.Player(linked.id.value)).leftOrNull())
    }

    @Test
    fun `set, unset and clear answer their error cases`() = withGradeway { t ->
        val p = t.gradeway.permissions
        val id = t.player("alice").id.value
        // Counts audit log rows, so the test can tell whether a call recorded anything.
        val logs = { transaction(t.gradeway.database) { DatabaseAuditLogEntity.count() } }
        p.setPlayerPermission(A, id, "kit.*").ok()
        // kit.* did not exist before the set; it is found again under an upper-case value and
        // typed as a wildcard.
        assertEquals(PermissionEntity.Type.WILDCARD, p.findPermissionByIdOrValue("KIT.*")?.type, "an unknown node is created")
        assertEquals(SetPermissionError.PermissionAlreadySet, p.setPlayerPermission(A, id, "kit.*").leftOrNull())
        // Flipping an existing node from grant to deny is a change, not a duplicate.
        p.setPlayerPermission(A, id, "kit.*", false).ok()
        assertEquals(SetPermissionError.InvalidPermission, p.setPlayerPermission(A, id, "kit a").leftOrNull())
        assertEquals(SetPermissionError.EntityNotFound, p.setPlayerPermission(A, "nobody", "kit.a").leftOrNull())
        // kit.a was never set, so the whole bulk unset fails and kit.* stays in place.
        assertEquals(BulkUnsetPermissionError.PermissionsNotSet, p.unsetPlayerPermissions(A, id, listOf("kit.*", "kit.a")).leftOrNull())
        assertEquals(1, p.getPlayerPermissions(id).size, "a failed bulk unset removes nothing")

        val before = logs()
        // Cancels every clear event while subscribed; the handler is removed again before the
        // clear that should succeed.
        t.gradeway.events.subscribe<PermissionsClearEvent>(this) { it.result = Event.CancelledResult.Cancel }
        assertEquals(ClearPermissionsError.Cancelled, p.clearPlayerPermissions(A, id).leftOrNull())
        t.gradeway.events.unsubscribeAll(this)
        assertEquals(before, logs(), "a failed change records nothing")
        p.clearPlayerPermissions(A, id).ok()
        assertTrue(p.getPlayerPermissions(id).isEmpty() && logs() > before)
        assertEquals(ClearPermissionsError.EntityNotFound, p.clearPlayerPermissions(A, UUID.randomUUID()).leftOrNull())
    }
}
