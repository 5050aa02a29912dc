/*
 * Caches: a player's effective answers are kept until a post-event, local or relayed,
 * touches them (a player change drops only that player's, any other change all of them); new
 * names reach the suggestion index; invalidateAll clears everything; a cached answer
 * ends with the timed role it rests on.
 */
package dev.sollenix.gradeway.platform

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.event.handleRemoteEvent
import dev.sollenix.gradeway.event.postEventSerializersModule
import dev.sollenix.gradeway.events.permission.PermissionsClearedEvent
import dev.sollenix.gradeway.messaging.payloads.EventPayload
import dev.sollenix.gradeway.withGradeway
import java.time.Duration
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json

class CachesTest {
    @Test
    fun `a change invalidates what it touches, local or relayed, and names reach the suggestions`() = withGradeway { t ->
        val g = t.gradeway
        val steve = UUID.randomUUID()
        val alex = UUID.randomUUID()
        g.players.create(Actor.System, steve, "Steve").onLeft { error(it) }
        g.players.create(Actor.System, alex, "Alex").onLeft { error(it) }
        // The first queries compute false and cache it for each player.
        assertFalse(g.permissions.hasEffectivePlayerPermission(steve, "fly"))
        assertFalse(g.permissions.hasEffectivePlayerPermission(alex, "fly"))
        // The answer is cached: another computation is not asked for.
        assertFalse(g.caches.effectivePermission(steve, "FLY") { true to null })

        g.permissions.setPlayerPermission(Actor.System, steve, "fly").onLeft { error(it) }
        assertTrue(g.permissions.hasEffectivePlayerPermission(steve, "fly"))
        // Changing steve dropped only steve's answers: alex's cached false survives, since the
        // lambda offering true is not run.
        assertFalse(g.caches.effectivePermission(alex, "fly") { true to null })

        g.roles.create(Actor.System, "builder").onLeft { error(it) }
        g.players.addRole(Actor.System, alex.toString(), "builder").onLeft { error(it) }
        // Adding the role drops alex's answers, and the recomputed answer is still false because
        // builder has no fly yet.
        assertFalse(g.permissions.hasEffectivePlayerPermission(alex, "fly"))
        g.permissions.setRolePermission(Actor.System, "builder", "fly").onLeft { error(it) }
        // A role change drops every player's answers, so alex's now picks up the builder
        // permission.
        assertTrue(g.permissions.hasEffectivePlayerPermission(alex, "fly"))
        // The new role name and both player names were added to the suggestion index.
        assertTrue("builder" in g.caches.suggestions.roles.values)
        assertTrue(g.caches.suggestions.players.values.containsAll(listOf("Steve", "Alex")))

        // A change relayed from another server drops the answer too.
        val json = Json { serializersModule = postEventSerializersModule; classDiscriminator = "@type" }
        val event = PermissionsClearedEvent(Actor.System, EventSubject.Player(steve), listOf("fly"))
        // The event is encoded with the same polymorphic serializer and @type discriminator a
        // relayed EventPayload carries, then handled as coming from another server.
        g.handleRemoteEvent(EventPayload("other-server", json.encodeToString(PolymorphicSerializer(PostEvent::class), event)))
        // steve's cached true is gone: the lambda runs and its false is returned.
        assertFalse(g.caches.effectivePermission(steve, "fly") { false to null })

        g.caches.invalidateAll()
        // After invalidateAll the lambda runs again and its true is returned.
        assertTrue(g.caches.effectivePermission(steve, "fly") { true to null })
    }

    @Test
    fun `a cached answer ends with the timed role it rests on, before the sweep`() = withGradeway { t ->
        val g = t.gradeway
        val mia = UUID.randomUUID()
        g.players.create(Actor.System, mia, "Mia").onLeft { error(it) }
        g.roles.create(Actor.System, "trial").onLeft { error(it) }
        g.permissions.setRolePermission(Actor.System, "trial", "kit.trial").onLeft { error(it) }
        // The role runs out 2 seconds after the test clock's present.
        g.players.addRole(Actor.System, "Mia", "trial", t.clock + Duration.ofSeconds(2)).onLeft { error(it) }
        assertTrue(g.permissions.hasEffectivePlayerPermission(mia, "kit.trial"))
        // Five seconds later the role is 3 seconds past its end; this test never runs the
        // scheduler, so the false answer comes from the cached true ending with the role.
        t.advance(Duration.ofSeconds(5))
        assertFalse(g.permissions.hasEffectivePlayerPermission(mia, "kit.trial"))
    }
}
