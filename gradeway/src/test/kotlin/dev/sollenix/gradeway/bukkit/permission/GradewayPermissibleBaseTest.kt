/*
 * A joined player's operator status through Gradeway's permissible, as platform.toml sets it.
 */
package dev.sollenix.gradeway.bukkit.permission

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.TestLogger
import dev.sollenix.gradeway.TestScheduler
import dev.sollenix.gradeway.bukkit.config.BukkitPlatformConfig
import dev.sollenix.gradeway.platform.Stores
import dev.sollenix.gradeway.platform.stores.MemoryUuidBooleanStore
import java.lang.reflect.Proxy
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.bukkit.entity.Player
import org.junit.jupiter.api.io.TempDir

/**
 * Runs the permissible against a CommonGradeway that is never loaded or enabled; only its configs
 * are loaded.
 */
class GradewayPermissibleBaseTest {
    @Test
    fun `an operator stays one unless disableOp is set, which revokes the flag`(@TempDir dir: Path) {
        val gradeway = CommonGradeway(dir, TestLogger(), TestScheduler(), BukkitPlatformConfig(), BukkitPlatformConfig.serializer(),
            stores = { object : Stores { override val notification = MemoryUuidBooleanStore() } })
        var op = true
        // A dynamic proxy for Player in which only isOp and setOp act, both on the local op flag;
        // every other call answers null.
        val player = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { _, method, args ->
            when (method.name) {
                "isOp" -> op
                "setOp" -> { op = args[0] as Boolean; null }
                else -> null
            }
        } as Player
        // Rewrites platform.toml with just disableOp, reloads the configs and asks a fresh
        // permissible, so each call sees only that setting.
        fun isOp(disableOp: Boolean): Boolean {
            dir.resolve("platform.toml").writeText("disableOp = $disableOp\n")
            gradeway.configs.load().onLeft { throw it }
            return GradewayPermissibleBase(gradeway, player).isOp()
        }
        assertTrue(isOp(disableOp = false))
        assertFalse(isOp(disableOp = true))
        // The op flag itself is now false, so with disableOp set the permissible calls
        // setOp(false) on the player.
        assertFalse(op)
    }
}
