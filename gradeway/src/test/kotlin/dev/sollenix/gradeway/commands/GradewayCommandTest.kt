/*
 * The /gradeway tree on a Brigadier dispatcher, fed real command lines by sources that a
 * recording CommandContext answers for: each sub-command's success and error replies, node checks,
 * confirmation and its expiry, reload and the bare command.
 */
package dev.sollenix.gradeway.commands

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.exceptions.CommandSyntaxException
import dev.sollenix.gradeway.TestGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.withGradeway
import java.time.Duration
import java.util.Locale
import java.util.UUID
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.kyori.adventure.text.TranslatableComponent
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import net.kyori.adventure.translation.GlobalTranslator

/**
 * Each test gets a fresh gradeway from withTree; replies are compared as translation keys without
 * their "gradeway.command." prefix.
 */
class GradewayCommandTest {
    /** A command source holding [nodes] ("*" for all); it keeps the keys of its replies. */
    class Source(val name: String, val nodes: Set<String> = setOf("*")) {
        val replies = mutableListOf<String>()
    }

    /** Records each reply's key after checking that the English file renders it. */
    private object Recorder : CommandContext<Source> {
        override fun hasPermission(source: Source, permission: String) = "*" in source.nodes || permission in source.nodes
        /**
         * nameUUIDFromBytes gives the same UUID for the same name, so sources named alike act as
         * one actor and "other" differs from "admin".
         */
        override fun sourceToActor(source: Source) = Actor.Player(UUID.nameUUIDFromBytes(source.name.toByteArray()))
        override fun sendTranslatedMessage(source: Source, component: TranslatableComponent) {
            val text = PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(component, Locale.ENGLISH))
            // A rendered text still starting with "gradeway." shows the English file had no entry
            // for the key.
            assertFalse(text.startsWith("gradeway."), "no message for $text")
            // A leftover '<' is taken as an argument the message text did not fill.
            assertFalse('<' in text, "unresolved argument in $text")
            source.replies += component.key().removePrefix("gradeway.command.")
        }
    }

    private class Tree(val test: TestGradeway) {
        val admin = Source("admin")
        val dispatcher = CommandDispatcher<Source>().apply { register(createGradewayCommand("gradeway", test.gradeway, Recorder)) }

        /**
         * Clears the replies first, so the returned list holds only this line's replies; execute
         * throws CommandSyntaxException when the source cannot see or parse the line.
         */
        fun run(source: Source, line: String): List<String> {
            source.replies.clear()
            dispatcher.execute(line, source)
            return source.replies.toList()
        }

        /**
         * Compares every reply key in order, not just the first, and uses the command line as the
         * failure message.
         */
        fun check(line: String, vararg keys: String, source: Source = admin) = assertEquals(keys.toList(), run(source, line), line)

        /**
         * Parsing with the given source limits suggestions to the nodes that source may see.
         */
        fun suggest(source: Source, line: String) =
            dispatcher.getCompletionSuggestions(dispatcher.parse(line, source)).join().list.map { it.text }.toSet()
    }

    private fun withTree(block: Tree.() -> Unit) = withGradeway { Tree(it).block() }

    @Test
    fun `each sub-command replies its success and its service's errors`() = withTree {
        // Steve is created first, so the player commands and the name suggestion below can find
        // him.
        test.gradeway.players.create(Actor.System, UUID.randomUUID(), "Steve")
        check("gradeway role create admin", "role.create.success")
        check("gradeway role rename nobody x", "role.setName.entityNotFound")
        check("gradeway role permission set admin a.b", "role.setPermission.success")
        check("gradeway role permission set admin a.b true", "role.setPermission.permissionAlreadySet")
        check("gradeway role attribute set admin speed integer 5", "role.addAttribute.success")
        // Setting an existing attribute answers as an update, not a second add.
        check("gradeway role attribute set admin speed integer 6", "role.updateAttribute.success")
        check("gradeway role attribute set admin size nope 1", "role.addAttribute.attributeTypeNotRegistered")
        check("gradeway role attribute remove admin other", "role.removeAttribute.attributeNotExists")
        check("gradeway group create staff", "group.create.success")
        check("gradeway group role add staff nobody", "group.addRole.targetNotFound")
        check("gradeway track create ladder", "track.create.success")
        check("gradeway track stage add ladder nobody", "track.addStage.roleNotFound")
        check("gradeway player role add Steve admin 1d", "player.addRole.success")
        // "1d" was accepted as an expiry above, while "5x" is rejected.
        check("gradeway player role expiry Steve admin 5x", "player.setRoleExpiry.invalidExpiry")
        check("gradeway permission create c.d wildcard", "permission.create.success")
        check("gradeway permission create c.d", "permission.create.alreadyExists")
        check("gradeway permission template link base role nobody", "permission.template.link.subjectNotFound")
        check("gradeway cache flush", "cache.flush.success")
        check("gradeway backup export", "backup.export.success")
        check("gradeway backup import missing.json", "confirmation.required")
        // The confirm runs the pending import, whose own error comes back only now.
        check("gradeway confirm", "backup.import.fileNotFound")
        check("gradeway migrate nope file", "confirmation.required")
        check("gradeway confirm", "migrate.strategyNotRegistered")
        // Each confirm uses up the pending action, so a third finds nothing.
        check("gradeway confirm", "confirmation.nothingPending")
        // Player info sends several replies; only the header is checked.
        assertEquals("player.info.header", run(admin, "gradeway player info Steve").first())
        check("gradeway role info nobody", "role.info.entityNotFound")
        check("gradeway track list", "track.list.header")
        // Suggestions are filtered by the typed prefix "a", and admin is the only role so far.
        assertEquals(setOf("admin"), suggest(admin, "gradeway role delete a"))
        assertEquals(setOf("Steve"), suggest(admin, "gradeway player info "))
    }

    @Test
    fun `a source without the node neither runs nor sees the command`() = withTree {
        val guest = Source("guest", emptySet())
        val creator = Source("creator", setOf("gradeway.role.create"))
        // A missing node makes the literal invisible, so Brigadier fails the parse instead of
        // replying.
        assertFailsWith<CommandSyntaxException> { run(guest, "gradeway role create x") }
        assertFailsWith<CommandSyntaxException> { run(creator, "gradeway role delete x") }
        // confirm and cancel are offered even to a source that holds no node.
        assertEquals(setOf("confirm", "cancel"), suggest(guest, "gradeway "))
        assertEquals(setOf("role", "confirm", "cancel"), suggest(creator, "gradeway "))
        assertEquals(setOf("create"), suggest(creator, "gradeway role "))
        check("gradeway role create x", "role.create.success", source = creator)
    }

    @Test
    fun `a destructive command runs only on confirm and never once expired`() = withTree {
        val roles = test.gradeway.roles
        check("gradeway role create admin", "role.create.success")
        // Deletion waits for confirmation, so the role still exists afterwards.
        check("gradeway role delete admin", "confirmation.required")
        assertNotNull(roles.findByIdOrName("admin"))
        check("gradeway confirm", "role.delete.success")
        assertNull(roles.findByIdOrName("admin"))

        run(admin, "gradeway role create admin")
        run(admin, "gradeway role permission set admin a.b")
        check("gradeway role permission clear admin", "confirmation.required")
        // Moves the fixture's clock, which CommonGradeway.now reads, past the confirmation's
        // expiry.
        test.advance(Duration.ofSeconds(31))
        check("gradeway confirm", "confirmation.expired")
        // The expired action never ran, so the role keeps its node.
        assertTrue(test.gradeway.permissions.hasRolePermission("admin", "a.b"))
        // The pending action belongs to its actor alone.
        check("gradeway role permission clear admin", "confirmation.required")
        // Another actor's confirm neither runs nor drops admin's pending action, which the next
        // confirm then carries out.
        check("gradeway confirm", "confirmation.nothingPending", source = Source("other"))
        check("gradeway confirm", "role.clearPermissions.success")
        assertFalse(test.gradeway.permissions.hasRolePermission("admin", "a.b"))
    }

    @Test
    fun `reload re-reads a changed config file, the bare command shows the build`() = withTree {
        // The bare command replies with a single about message.
        check("gradeway", "about.info")
        assertTrue(test.gradeway.configs.gradewayEntry.config.auditLog.notify)
        val file = test.directory.resolve("config.toml")
        val changed = file.readText().replace("notify = true", "notify = false")
        // Guards that the default file holds "notify = true", so the reload check cannot pass
        // without a real change.
        assertNotEquals(file.readText(), changed)
        file.writeText(changed)
        check("gradeway reload", "reload.success")
        assertFalse(test.gradeway.configs.gradewayEntry.config.auditLog.notify)
    }
}
