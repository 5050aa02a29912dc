/*
 * Gradeway starts on a directory, writes its configs, finds its drivers, creates and keeps
 * its tables, and releases everything on stop; plus node matching and the JSON forms of the rows.
 * An unreadable driver jar is skipped, not fatal.
 */
package dev.sollenix.gradeway

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Snapshot
import dev.sollenix.gradeway.audit.Target
import dev.sollenix.gradeway.configs.DriversConfig
import dev.sollenix.gradeway.configs.GradewayConfig
import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.drivers.h2.H2DatabaseDriver
import dev.sollenix.gradeway.database.models.log.DatabaseAuditLogEntity
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleParentEntity
import dev.sollenix.gradeway.database.models.role.RolesTable
import dev.sollenix.gradeway.database.models.track.DatabaseTrackEntity
import dev.sollenix.gradeway.database.models.track.DatabaseTrackStageEntity
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.events.lifecycle.GradewayReloadedEvent
import dev.sollenix.gradeway.managers.subscribe
import dev.sollenix.gradeway.notification.drivers.console.ConsoleNotificationDriver
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.sql.DriverManager
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.createDirectories
import kotlin.io.path.createTempDirectory
import kotlin.io.path.exists
import kotlin.io.path.outputStream
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.serialization.json.JsonObject
import org.jetbrains.exposed.v1.dao.Entity
import org.jetbrains.exposed.v1.jdbc.SchemaUtils
import org.jetbrains.exposed.v1.jdbc.transactions.transaction
import org.jetbrains.exposed.v1.migration.jdbc.MigrationUtils
import org.koin.mp.KoinPlatform

/**
 * Each test starts its own fixture through withGradeway, which stops it again on return; state
 * from one start is visible to another only when the same directory is passed in again.
 */
class CommonGradewayTest {
    /**
     * Reads every TableConstants field whose name ends in _TABLE_NAME with get(null), so they must
     * be static fields; the suffix filter also leaves out any other declared field. The names are
     * upper-cased because the listed tables are compared upper-cased too.
     */
    private val tableNames = TableConstants::class.java.declaredFields
        .filter { it.name.endsWith("_TABLE_NAME") }.map { (it.get(null) as String).uppercase() }

    @Test
    fun `starts with default files and tables, keeps data across starts, stops clean`() {
        // One directory serves all three starts below; it is deleted by hand at the end because
        // withGradeway deletes only a directory it made itself.
        val directory = createTempDirectory("gradeway")
        // Holds the first fixture so its state can still be checked after withGradeway has
        // disabled and unloaded it.
        lateinit var first: TestGradeway
        // The block's last value, the audit log id, is what withGradeway returns, so the second
        // start can look that row up.
        val logId = withGradeway(directory) { t ->
            first = t
            val gradeway = t.gradeway
            assertSame(gradeway, Gradeway.getOrThrow())
            assertEquals(GradewayState.ENABLED, gradeway.state)
            // The three TOML files are written with their defaults on a first start, which the
            // equality checks on the next lines confirm.
            listOf("config.toml", "drivers.toml", "platform.toml").forEach { assertTrue(directory.resolve(it).exists(), it) }
            assertEquals(GradewayConfig(), gradeway.configs.gradewayEntry.config)
            assertEquals(DriversConfig(), gradeway.configs.driversEntry.config)
            assertEquals(TestPlatformConfig(), gradeway.configs.platformEntry.config)
            // Pins the count of table constants, so adding or removing one also means changing
            // this number.
            assertEquals(20, tableNames.size)
            // Only the part after the last dot of each listed name is compared, which drops any
            // schema prefix; containsAll lets the database hold extra tables.
            assertTrue(transaction(gradeway.database) { SchemaUtils.listTables() }.map { it.substringAfterLast('.').uppercase() }.containsAll(tableNames))

            // A changed value is seen after reload, which fires its event.
            var reloaded = false
            gradeway.events.subscribe<GradewayReloadedEvent>(this) { reloaded = true }
            val config = directory.resolve("config.toml")
            // The edit relies on the default config.toml holding the exact text "intervalHours =
            // 6"; if that default changes, replace leaves the file alone and the check for 12
            // fails.
            config.writeText(config.readText().replace("intervalHours = 6", "intervalHours = 12"))
            assertTrue(gradeway.reload().isRight())
            assertEquals(12, gradeway.configs.gradewayEntry.config.updateChecker.intervalHours)
            assertTrue(reloaded)

            // The fold turns a Left into a test failure and a Right into the row's id; the cast
            // assumes the database-backed log entity.
            gradeway.logs.createAuditLog(Actor.System, "create", Snapshot(Target.role(UUID.randomUUID()), null, JsonObject(emptyMap())))
                .fold({ error("$it") }, { (it as DatabaseAuditLogEntity).id.value })
        }
        assertEquals(GradewayState.UNLOADED, first.gradeway.state)
        assertNull(KoinPlatform.getKoinOrNull())
        // H2 keeps a .lock.db file beside a file database while it is open, so its absence shows
        // the stop closed the database.
        assertFalse(directory.resolve("${H2DatabaseDriver.FILE_NAME}.lock.db").exists(), "database still open")

        // A second start finds the data in place and logs no warning or error.
        withGradeway(directory) { t ->
            assertNotNull(t.gradeway.logs.findById(logId))
            // Comparing against an empty list, rather than asserting none, prints the offending
            // lines when the check fails.
            assertEquals(listOf(), t.logger.lines.filter { it.startsWith("WARN") || it.startsWith("ERROR") })
        }
        assertNull(KoinPlatform.getKoinOrNull())

        // A later start upgrades a table that lacks a column.
        val url = "jdbc:h2:file:${directory.resolve(H2DatabaseDriver.FILE_NAME).toAbsolutePath()};AUTO_SERVER=TRUE"
        // Drops is_default straight through JDBC while Gradeway is stopped, so the next start sees
        // an outdated gradeway_roles table.
        DriverManager.getConnection(url, "sa", "").use { it.createStatement().execute("ALTER TABLE gradeway_roles DROP COLUMN is_default") }
        // An empty list of migration statements for RolesTable means the start brought the table
        // back in line with its definition.
        withGradeway(directory) { t ->
            assertEquals(listOf(), transaction(t.gradeway.database) { MigrationUtils.statementsRequiredForDatabaseMigration(RolesTable, withLogs = false) })
        }
        directory.toFile().deleteRecursively()
    }

    @Test
    fun `finds a driver jar, drivers equal by id and type`() {
        val directory = createTempDirectory("gradeway")
        val jar = directory.resolve("drivers").createDirectories().resolve("extra.jar")
        // The jar holds a single driver.json entry whose entry class is ConsoleNotificationDriver,
        // a class already on the test classpath.
        ZipOutputStream(jar.outputStream()).use {
            it.putNextEntry(ZipEntry("driver.json"))
            it.write("""{"id":"extra","type":"NOTIFICATION","entry":"${ConsoleNotificationDriver::class.qualifiedName}"}""".toByteArray())
        }
        withGradeway(directory) { t ->
            val drivers = t.gradeway.drivers
            assertNotNull(drivers.findDriver("extra", DriverType.NOTIFICATION)?.classLoader)
            // A second registration under the same id and type is refused with false, while the
            // same id under another type is accepted.
            assertFalse(drivers.registerDriver("extra", DriverType.NOTIFICATION, ConsoleNotificationDriver()))
            assertTrue(drivers.registerDriver("extra", DriverType.DATABASE, ConsoleNotificationDriver()))
        }
        directory.toFile().deleteRecursively()
    }

    @Test
    fun `a jar that is not a zip is logged and skipped, the other drivers still load`() {
        val directory = createTempDirectory("gradeway")
        val drivers = directory.resolve("drivers").createDirectories()
        // A file named .jar that holds plain text, so reading it as a zip fails.
        drivers.resolve("broken-download.jar").writeText("not a zip")
        ZipOutputStream(drivers.resolve("extra.jar").outputStream()).use {
            it.putNextEntry(ZipEntry("driver.json"))
            it.write("""{"id":"extra","type":"NOTIFICATION","entry":"${ConsoleNotificationDriver::class.qualifiedName}"}""".toByteArray())
        }
        // withGradeway throws when load answers Left.
        withGradeway(directory) { t ->
            assertNotNull(t.gradeway.drivers.findDriver("extra", DriverType.NOTIFICATION))
            // Only the prefix naming the file is checked; the failure message after the colon is
            // left open.
            assertTrue(t.logger.lines.any { it.startsWith("ERROR Unable to load driver 'broken-download.jar': ") })
        }
        directory.toFile().deleteRecursively()
    }

    @Test
    fun `nodes match exactly or by wildcard ignoring case, and rows survive a JSON round trip`(): Unit = withGradeway { t ->
        transaction(t.gradeway.database) {
            // Creates a permission row inside the open transaction, with its type derived from the
            // node text by PermissionEntity.Type.of.
            fun node(value: String) = DatabasePermissionEntity.new {
                this.value = value; type = PermissionEntity.Type.of(value); createdAt = t.clock; updatedAt = t.clock
            }
            val exact = node("Gradeway.Role.Create")
            // Matching ignores case, and an exact node does not grant its parent "gradeway.role".
            assertTrue(exact.validatePermission("gradeway.role.create"))
            assertFalse(exact.validatePermission("gradeway.role"))
            val wildcard = node("gradeway.role.*")
            // "gradeway.role.*" covers the bare prefix and any depth below it, but not
            // "gradeway.roles", which only shares the text, nor the shorter "gradeway".
            assertTrue(listOf("gradeway.role", "GRADEWAY.ROLE.create", "gradeway.role.a.b").all(wildcard::validatePermission))
            assertFalse(listOf("gradeway.roles", "gradeway").any(wildcard::validatePermission))
            assertTrue(node("*").validatePermission("anything.at.all"))

            // Deletes the row before deserializing, so the entity comes back rebuilt from the
            // JSON; serializing it again must give the same JSON, so every serialized field
            // survives.
            fun <T : Entity<*>> JsonSerializable<T>.roundTrip(entity: T): T {
                val json = serialize(entity)
                entity.delete()
                return deserialize(json).also { assertEquals(json, serialize(it)) }
            }
            fun role(name: String) = DatabaseRoleEntity.new {
                this.name = name; weight = 1; isDefault = true; createdAt = t.clock; updatedAt = t.clock
            }
            // The parent is round-tripped first, so the link below refers to the rebuilt row's id.
            val parent = DatabaseRoleEntity.roundTrip(role("parent"))
            val child = role("child")
            DatabaseRoleParentEntity.roundTrip(DatabaseRoleParentEntity.new { parentId = parent.id; childId = child.id })
            val track = DatabaseTrackEntity.new { slug = "staff"; createdAt = t.clock; updatedAt = t.clock }
            DatabaseTrackStageEntity.roundTrip(DatabaseTrackStageEntity.new { trackId = track.id; roleId = child.id; position = 2 })
        }
    }
}
