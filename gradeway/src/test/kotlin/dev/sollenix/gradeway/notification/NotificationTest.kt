/*
 * Notifications: an audit entry reaches the drivers drivers.toml lists (webhook signed
 * over loopback HTTP, console as one line), a driver missing its variable is skipped, targets and
 * actions filter, and in-game delivery reaches only permitted players who receive notifications.
 */
package dev.sollenix.gradeway.notification

import com.sun.net.httpserver.HttpServer
import dev.sollenix.gradeway.TestGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.AuditNotification
import dev.sollenix.gradeway.audit.Snapshot
import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.notification.drivers.ingame.IngameNotificationDriver
import dev.sollenix.gradeway.notification.drivers.ingame.IngameNotificationPlatform
import dev.sollenix.gradeway.withGradeway
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import net.kyori.adventure.text.TranslatableComponent

class NotificationTest {
    /**
     * Keeps what comes before [notification] and replaces the rest with a fresh section; a file
     * without that section is kept whole by substringBefore and gets the section appended. Then
     * reloads, throwing any Left.
     */
    private fun TestGradeway.configure(drivers: String, targets: String = "", actions: String = "") {
        val file = directory.resolve("drivers.toml")
        file.writeText(file.readText().substringBefore("[notification]") +
            "[notification]\nenabled = true\ndrivers = [$drivers]\ntargets = [$targets]\nactions = [$actions]\n")
        gradeway.reload().onLeft { throw it }
    }

    /**
     * A notification for a random target of the given type, with both nullable fields null and the
     * epoch as its time.
     */
    private fun audit(type: String, action: String) =
        AuditNotification(Actor.System, action, Target(type, UUID.randomUUID()), null, null, java.time.Instant.EPOCH)

    /**
     * Only log lines carrying the notification prefix at INFO level.
     */
    private fun TestGradeway.consoleLines() = logger.lines.filter { it.startsWith("INFO [notification]") }

    @Test
    fun `an audit entry reaches the webhook signed and the console, a driver missing its variable is skipped`() {
        // Completed by the handler with the body and the event and signature headers, so the test
        // can wait for the one request.
        val request = CompletableFuture<Triple<String, String?, String?>>()
        // Port 0 lets the system pick a free port on the loopback address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/hook") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            request.complete(Triple(body, exchange.requestHeaders.getFirst("X-Gradeway-Event"),
                exchange.requestHeaders.getFirst("X-Gradeway-Signature")))
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        // Built from the bound address, since the port is known only after start.
        val url = "http://${server.address.hostString}:${server.address.port}/hook"
        // The env holds only the webhook's variables, so discord has nothing to enable with.
        val env = mapOf("GRADEWAY_NOTIFICATION_WEBHOOK_URL" to url, "GRADEWAY_NOTIFICATION_WEBHOOK_SECRET" to "s3cret")
        // finally stops the server even when an assertion or the instance fails.
        try {
            withGradeway(env = env) { t ->
                t.configure("\"discord\", \"webhook\", \"console\"")
                // discord logs an enable error while webhook and console still receive the entry
                // below.
                assertTrue(t.logger.lines.any { it.startsWith("ERROR Unable to enable notification driver 'discord'") })

                val after = buildJsonObject { put("name", JsonPrimitive("admin")) }
                t.gradeway.logs.createAuditLog(Actor.System, "create", Snapshot(Target.role(UUID.randomUUID()), null, after))

                // Waits up to 10 seconds for the webhook request.
                val (body, event, signature) = request.get(10, TimeUnit.SECONDS)
                // Parsing and writing back gives compact JSON, so the substring checks do not
                // depend on spacing.
                val json = Json.parseToJsonElement(body).toString()
                assertTrue("\"action\":\"create\"" in json && "\"admin\"" in json, json)
                assertEquals("audit", event)
                val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("s3cret".toByteArray(), "HmacSHA256")) }
                // The signature is HMAC-SHA256 over the raw body with the configured secret, as
                // lower-case hex after "sha256=".
                assertEquals("sha256=" + mac.doFinal(body.toByteArray()).joinToString("") { "%02x".format(it) }, signature)
                assertEquals(1, t.consoleLines().size)
                assertTrue(t.consoleLines().single().contains("create role"))
            }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun `targets and actions filter audit notifications`() = withGradeway { t ->
        t.configure("\"console\"", targets = "\"role\"", actions = "\"create\"")
        // Only role/create passes both filters: player/create fails the targets list and
        // role/delete the actions list.
        listOf("role" to "create", "player" to "create", "role" to "delete").forEach { (type, action) ->
            t.gradeway.notifications.notify(audit(type, action))
        }
        assertEquals(1, t.consoleLines().size)
        assertTrue(t.consoleLines().single().contains("create role"))
    }

    /**
     * permitted decides hasPermission; received collects the translation key of every message sent
     * to this player.
     */
    private class FakePlayer(val id: UUID, val permitted: Boolean) {
        val received = mutableListOf<String>()
    }

    @Test
    fun `in-game delivery reaches only permitted players who receive, receiving switches on off and toggles`() {
        val allowed = FakePlayer(UUID.randomUUID(), true)
        val silent = FakePlayer(UUID.randomUUID(), true)
        val denied = FakePlayer(UUID.randomUUID(), false)
        // Grants only gradeway.notify, and only to permitted players; names are never resolved.
        val platform = object : IngameNotificationPlatform<FakePlayer> {
            override fun onlinePlayers() = listOf(allowed, silent, denied)
            override fun uniqueId(player: FakePlayer) = player.id
            override fun playerName(uniqueId: UUID): String? = null
            override fun hasPermission(player: FakePlayer, permission: String) =
                player.permitted && permission == "gradeway.notify"
            override fun sendTranslatedMessage(player: FakePlayer, component: TranslatableComponent) {
                player.received += component.key()
            }
        }
        // Registers the in-game driver over the fake platform through the drivers hook.
        withGradeway(drivers = { it.registerDriver(IngameNotificationDriver.ID, DriverType.NOTIFICATION, IngameNotificationDriver(platform)) }) { t ->
            val notifications = t.gradeway.notifications
            assertEquals(true, notifications.setReceiving(allowed.id, true).getOrNull())
            // Switching on succeeds for denied too; its missing permission only matters at
            // delivery.
            assertEquals(true, notifications.setReceiving(denied.id, true).getOrNull())
            notifications.notify(audit("role", "create"))
            assertEquals(listOf("gradeway.notification.ingame.audit"), allowed.received)
            // silent was never switched on and denied lacks the permission.
            assertTrue(silent.received.isEmpty() && denied.received.isEmpty())

            // Toggling silent from off answers its new state, true.
            assertEquals(true, notifications.toggleReceiving(silent.id).getOrNull())
            notifications.setReceiving(allowed.id, false)
            notifications.notify(audit("role", "delete"))
            // allowed was switched off, so it keeps its one message while silent gets its first.
            assertEquals(1, allowed.received.size)
            assertEquals(1, silent.received.size)
            assertTrue(notifications.isReceiving(silent.id) && !notifications.isReceiving(allowed.id))
        }
    }
}
