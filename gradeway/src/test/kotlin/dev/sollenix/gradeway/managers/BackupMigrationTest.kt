/*
 * A LuckPerms export becomes roles, tracks and players, and each MigrateError; a backup
 * exports every table and imports it again with wipe; a missing or malformed backup is an error
 * and changes nothing.
 */
package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.TestGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.database.models.player.DatabasePlayerEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.track.DatabaseTrackEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.events.lifecycle.BackupExportedEvent
import dev.sollenix.gradeway.events.lifecycle.BackupImportedEvent
import dev.sollenix.gradeway.events.lifecycle.MigrationCompletedEvent
import dev.sollenix.gradeway.managers.MigrationManager.MigrateError
import dev.sollenix.gradeway.messaging.payloads.CacheFlushPayload
import dev.sollenix.gradeway.withGradeway
import java.nio.file.Path
import java.util.UUID
import java.util.zip.GZIPOutputStream
import kotlin.io.path.outputStream
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Both tests start from the export fixture through the migrate helper; the second then exports a
 * backup, deletes a role and imports the backup again.
 */
class BackupMigrationTest {
    /**
     * The export's users object is keyed by this id through string interpolation, so
     * DatabasePlayerEntity[steve] finds the migrated player.
     */
    private val steve = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7")

    /** 1893456000 is 2030-01-01; the test clock stands at 2025-01-01. */
    private val export = """{
        "groups": {
          "default": {"nodes": [{"key": "essentials.spawn", "value": true}]},
          "mod": {"nodes": [{"key": "weight.10"}, {"key": "group.default"}, {"key": "essentials.kick"},
            {"key": "essentials.ban", "value": false}, {"key": "prefix.10.&c[Mod]"},
            {"key": "essentials.fly", "context": {"world": "nether"}}, {"key": "essentials.heal", "expiry": 1893456000}]},
          "admin": {"nodes": [{"key": "weight.100"}, {"key": "group.mod"}, {"key": "*"}]}
        },
        "tracks": {"staff": {"groups": ["default", "mod", "admin"]}},
        "users": {"$steve": {"username": "Steve", "primaryGroup": "mod", "nodes": [{"key": "group.mod"},
          {"key": "group.admin", "expiry": 1893456000}, {"key": "worldedit.wand"}, {"key": "vip.perk", "expiry": 1893456000}]}}
    }"""

    /**
     * Writes the fixture gzip-compressed under the migrations folder, whatever the name ends with,
     * then runs the luckperms strategy on that bare name and fails the test on a Left; the tests
     * call it with both lp.json.gz and lp.json.
     */
    private fun TestGradeway.migrate(name: String) {
        val file = directory.resolve("migrations").resolve(name)
        GZIPOutputStream(file.outputStream()).use { it.write(export.toByteArray()) }
        assertTrue(gradeway.migrations.migrate("luckperms", name).isRight())
    }

    @Test
    fun `a LuckPerms export becomes roles, tracks and players, and each error is reported`() = withGradeway { t ->
        val g = t.gradeway
        // Collects every completion event; its size is checked again at the end to show that the
        // failed calls fire none.
        val completed = mutableListOf<MigrationCompletedEvent>()
        g.events.subscribe<MigrationCompletedEvent>(this) { completed += it }
        t.migrate("lp.json.gz")
        assertEquals(listOf("luckperms" to "lp.json.gz"), completed.map { it.strategy to it.fileName })

        // Entity reads and their lazy relations (parents, permissions, stages, roles) need an open
        // transaction.
        transaction(g.database) {
            // Flattens each role to "weight isDefault [parents] [permission=enabled, ...]" with
            // the permissions sorted, so one map comparison checks every role.
            val roles = DatabaseRoleEntity.all().associate { r ->
                r.name to "${r.weight} ${r.isDefault} ${r.parents.map { it.parent.name }} " +
                    r.permissions.map { "${it.permission.value}=${it.isEnabled}" }.sorted()
            }
            // Traced for mod: weight.10 gives weight 10, group.default the parent default,
            // essentials.kick without a value true and essentials.ban false; the prefix, the
            // nether-only fly and the expiring heal nodes are not among its permissions.
            assertEquals(
                mapOf(
                    "default" to "0 true [] [essentials.spawn=true]",
                    "mod" to "10 false [default] [essentials.ban=false, essentials.kick=true]",
                    "admin" to "100 false [mod] [*=true]",
                ),
                roles,
            )
            // Stages keep the order of the track's groups list.
            assertEquals(listOf("default", "mod", "admin"), DatabaseTrackEntity.all().single { it.slug == "staff" }.stages.map { it.role.name })
            val player = DatabasePlayerEntity[steve]
            assertEquals("Steve mod", "${player.name} ${player.primaryRole?.name}")
            // mod comes from a plain group node and admin keeps its expiry as untilAt; default is
            // present though the user has no group.default node.
            assertEquals(listOf("admin@1893456000", "default@null", "mod@null"), player.roles.map { "${it.role.name}@${it.untilAt?.epochSecond}" }.sorted())
            // Of the four user nodes, the two group nodes become roles and the expiring vip.perk
            // is no permission, leaving only worldedit.wand.
            assertEquals(listOf("worldedit.wand=true"), player.permissions.map { "${it.permission.value}=${it.isEnabled}" })
        }

        // A truncated JSON document, written uncompressed, that the strategy cannot read.
        t.directory.resolve("migrations/bad.json").writeText("""{"groups": [""")
        // The strategy name is checked first: lp.json.gz exists, yet an unknown strategy answers
        // StrategyNotRegistered.
        assertEquals(MigrateError.StrategyNotRegistered, g.migrations.migrate("permissionsex", "lp.json.gz").leftOrNull())
        assertEquals(MigrateError.FileNotFound, g.migrations.migrate("luckperms", "missing.json").leftOrNull())
        // A path that leaves the migrations folder gets the same answer as a file that does not
        // exist.
        assertEquals(MigrateError.FileNotFound, g.migrations.migrate("luckperms", "../drivers.toml").leftOrNull())
        // Unreadable content is wrapped as Unexpected, so only its type is checked.
        assertTrue(g.migrations.migrate("luckperms", "bad.json").leftOrNull() is MigrateError.Unexpected)
        // Still only the first migration's event: none of the four failed calls completed.
        assertEquals(1, completed.size)
    }

    @Test
    fun `a backup imports again with wipe, a missing or malformed one changes nothing`() = withGradeway { t ->
        val g = t.gradeway
        assertFalse(g.messaging.publish(CacheFlushPayload), "messaging is off without a driver")
        // Collects export and import events in firing order; the index used at the import check
        // depends on that order.
        val fired = mutableListOf<Event<*>>()
        g.events.subscribe<BackupExportedEvent>(this) { fired += it }
        g.events.subscribe<BackupImportedEvent>(this) { fired += it }
        t.migrate("lp.json")
        // export answers the written file's path; the !! fails the test if it answered Left.
        val backup = g.backups.export().getOrNull()!!
        val saved = rows(backup)
        // The tables object holds 19 keys, so adding or dropping a table changes this count.
        assertEquals(19, saved.size)
        // single() also shows that the migration above fired no backup event.
        assertEquals(backup, (fired.single() as BackupExportedEvent).path)

        // Deleting a role leaves a difference for the wiping import to undo.
        assertTrue(g.roles.delete(Actor.System, "admin").isRight())
        // import takes the bare file name and finds it in the folder export wrote to.
        assertTrue(g.backups.import(backup.fileName.toString(), wipe = true).isRight())
        // rows compares each table as a set, so restored rows may come back in any order.
        assertEquals(saved, rows(g.backups.export().getOrNull()!!))
        // fired[0] is the first export and the export just above fires after the import, so the
        // import event sits at index 1.
        assertEquals(backup.fileName.toString() to true, (fired[1] as BackupImportedEvent).let { it.fileName to it.wipe })

        // The players' rows are broken: the roles before them were already restored, then rolled back.
        val broken = backup.readText().replace(Regex(""""gradeway_players":\[.*?]"""), """"gradeway_players":[{"id":"x"}]""")
        // Written next to the backup so that import finds it by its bare name.
        backup.resolveSibling("broken.json").writeText(broken)
        assertTrue(g.backups.import("broken.json", wipe = true).leftOrNull() is BackupManager.ImportError.Unexpected)
        assertEquals(BackupManager.ImportError.FileNotFound, g.backups.import("missing.json", wipe = true).leftOrNull())
        // A path out of the backups folder is answered like a missing file.
        assertEquals(BackupManager.ImportError.FileNotFound, g.backups.import("../config.toml", wipe = true).leftOrNull())
        // Every table is still as saved: the failed wiping import left nothing changed.
        assertEquals(saved, rows(g.backups.export().getOrNull()!!))
    }

    /** Each table's rows as a set. */
    private fun rows(backup: Path) = Json.parseToJsonElement(backup.readText()).jsonObject.getValue("tables").jsonObject
        .mapValues { (_, rows) -> rows.jsonArray.toSet() }
}
