/*
 * End to end through the stand-in server: the stubs' server jar runs as its own process on a
 * plugins folder holding the built plugin jar, as a server owner would run it; the test feeds it
 * console lines and reads what it prints.
 */
package dev.sollenix.gradeway.paper

import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.io.path.Path
import kotlin.io.path.copyTo
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertContains
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource

class GradewayServerIT {
    @ParameterizedTest(name = "folia = {0}")
    @ValueSource(booleans = [false, true])
    fun `the plugin jar serves roles, joining players and command senders`(folia: Boolean, @TempDir dir: Path) {
        val (output, replies) = serve(
            dir, folia,
            "/gradeway role create member",
            "/gradeway role default member true",
            "join Alice",
            "/gradeway player info Alice",
            "/gradeway role create vip",
            "/gradeway role permission set vip shop.vip",
            "/gradeway player role add Alice vip",
            "check Alice shop.vip",
            "/gradeway role permission unset vip shop.vip",
            "check Alice shop.vip",
            "block /gradeway role create blocked",
            "/gradeway role create blocked",
        )
        assertContains(replies[0], "Created role member.")
        assertContains(replies[1], "Role member is now default: true.")
        assertContains(replies[2], "Alice joined the game")
        // The joining player's row was created with the default role.
        assertContains(replies[3], "Player Alice")
        assertContains(replies[3], " - member until")
        assertContains(replies[5], "Set shop.vip on role vip.")
        assertContains(replies[6], "Gave role vip to player Alice.")
        assertContains(replies[7], "Alice has shop.vip: true")
        assertContains(replies[8], "Unset shop.vip on role vip.")
        assertContains(replies[9], "Alice has shop.vip: false")
        // disableCommandBlocks is on by default: the block is refused and created nothing.
        assertTrue(replies[10].startsWith("[@] "), replies[10])
        assertFalse("Created" in replies[10], replies[10])
        assertContains(replies[11], "Created role blocked.")
        assertFalse("SEVERE" in output, output)
        assertContains(output, "[Server] Stopped")
    }

    /**
     * Runs the server (as Folia if [folia]) on [lines] and `stop`. Returns everything printed, and
     * for each line what was printed between its echo ("> line") and the next.
     */
    private fun serve(dir: Path, folia: Boolean, vararg lines: String): Pair<String, List<String>> {
        val plugins = dir.resolve("plugins").createDirectories()
        Path(System.getProperty("gradeway.jar")).copyTo(plugins.resolve("gradeway.jar"))
        // No release lookups over the network from a test.
        plugins.resolve("Gradeway").createDirectories().resolve("config.toml").writeText("[updateChecker]\nenabled = false\n")
        val java = Path(System.getProperty("java.home"), "bin", "java").toString()
        val process = ProcessBuilder(listOf(java, "-jar", System.getProperty("standin.jar"), "--plugins", plugins.toString()) + listOfNotNull("--folia".takeIf { folia }))
            .directory(dir.toFile()).redirectErrorStream(true).start()
        val output = CompletableFuture.supplyAsync { process.inputStream.bufferedReader().readText() }
        process.outputStream.bufferedWriter().use { input -> (lines.toList() + "stop").forEach { input.write(it + "\n") } }
        if (!process.waitFor(3, TimeUnit.MINUTES)) process.destroyForcibly()
        val text = output.get(1, TimeUnit.MINUTES)
        val replies = text.split(Regex("^> ", RegexOption.MULTILINE)).drop(1).map { it.substringAfter('\n') }
        assertTrue(replies.size == lines.size + 1, text)
        return text to replies
    }
}
