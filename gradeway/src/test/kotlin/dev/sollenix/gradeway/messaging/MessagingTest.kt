/*
 * Two servers on one H2 file and one Redis relay changes and cache flushes to each other,
 * signed and encrypted; a payload signed with another key is dropped. Redis comes from
 * GRADEWAY_MESSAGING_REDIS_URL, which .ci/run sets.
 */
package dev.sollenix.gradeway.messaging

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.constants.MessagingConstants
import dev.sollenix.gradeway.event.EventOrigin
import dev.sollenix.gradeway.events.role.RoleCreatedEvent
import dev.sollenix.gradeway.managers.subscribe
import dev.sollenix.gradeway.messaging.drivers.redis.RedisMessagingDriver
import dev.sollenix.gradeway.messaging.payloads.CacheFlushPayload
import dev.sollenix.gradeway.utilities.Encryptor
import dev.sollenix.gradeway.utilities.Signer
import dev.sollenix.gradeway.withGradeway
import java.net.URI
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import redis.clients.jedis.JedisPooled

class MessagingTest {
    @Test
    fun `a change and a cache flush reach the other server, a wrongly signed payload does not`() {
        val url = System.getenv(RedisMessagingDriver.ENV_URL)
        // assumeTrue skips the test, rather than failing it, when no Redis URL is set.
        assumeTrue(url != null, "${RedisMessagingDriver.ENV_URL} is not set")
        val directory = createTempDirectory("gradeway")
        // Both instances read this drivers.toml, which picks the Redis messaging driver.
        directory.resolve("drivers.toml").writeText("[messaging]\ndriver = \"redis\"\n")
        // Both instances get the same signing and encryption keys, so each can read what the other
        // sends.
        val env = mapOf(
            RedisMessagingDriver.ENV_URL to url!!,
            MessagingConstants.ENV_SIGNING_ENABLED to "true",
            MessagingConstants.ENV_SIGNING_KEY to "signing-key",
            MessagingConstants.ENV_ENCRYPTION_ENABLED to "true",
            MessagingConstants.ENV_ENCRYPTION_KEY to "encryption-key",
        )
        // Nested instances a and b share the directory and with it the database file.
        withGradeway(directory, env) { a ->
            withGradeway(directory, env) { b ->
                val player = UUID.randomUUID()
                var computed = 0
                // computed counts misses: the lambda runs only when b holds no cached answer, so a
                // flush shows as a rise in computed.
                fun cachedOnB() = b.gradeway.caches.effectivePermission(player, "node") { computed++; true to null }
                cachedOnB()

                // Right encryption key, wrong signing key: dropped unread, so b keeps its cache.
                val forged = MessagingCodec(Encryptor("encryption-key"), Signer("other-key")).encode(CacheFlushPayload)
                // Publishes the forged bytes straight to the sync channel, past a's messaging.
                JedisPooled(URI(url)).use { it.publish(MessagingConstants.SYNC_CHANNEL.toByteArray(), forged) }
                // Waiting for the log line makes sure b has handled the forged message before its
                // cache is checked.
                awaitTrue { b.logger.lines.any { "failed verification" in it } }
                cachedOnB()
                assertEquals(1, computed)

                assertTrue(a.gradeway.messaging.publish(CacheFlushPayload))
                // Each poll queries b's cache; computed reaches 2 only once a's flush has arrived
                // and the next query has recomputed.
                awaitTrue { cachedOnB(); computed == 2 }

                // poll below blocks up to 10 seconds for the relayed event instead of checking
                // once.
                val received = LinkedBlockingQueue<RoleCreatedEvent>()
                b.gradeway.events.subscribe<RoleCreatedEvent>(this) { received += it }
                assertTrue(a.gradeway.roles.create(Actor.System, "builder").isRight())
                val event = received.poll(10, TimeUnit.SECONDS)!!
                assertEquals("builder", event.name)
                // The relayed event names a's server id as its origin.
                assertEquals(EventOrigin.Remote(a.gradeway.messaging.serverId), event.origin)
            }
        }
    }

    /**
     * Polls the condition every 20 ms; check throws IllegalStateException once 10 seconds have
     * passed.
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!condition()) {
            check(System.nanoTime() < deadline) { "Timed out" }
            Thread.sleep(20)
        }
    }
}
