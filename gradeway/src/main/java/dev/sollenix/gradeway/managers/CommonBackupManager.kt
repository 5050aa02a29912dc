/*
 * Exports all Gradeway data to a file in the backups directory and imports such files again.
 * A backup is one JSON object: {"version": 1, "createdAt": <epoch ms>, "tables": {<table name>:
 * [rows]}}, every row in its DAO companion's JsonSerializable form. The audit log is history, not
 * data: it is neither exported nor wiped. An import runs in one transaction, so a file that fails
 * part way leaves the database as it was; afterwards every server's caches are flushed.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.catch
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.database.models.group.DatabaseGroupEntity
import dev.sollenix.gradeway.database.models.group.DatabaseGroupPermissionEntity
import dev.sollenix.gradeway.database.models.group.DatabaseGroupPermissionTemplateEntity
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionEntity
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionTemplateEntity
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionTemplatePermissionEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerAttributeEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerPermissionEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerPermissionTemplateEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerRoleEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleAttributeEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleGroupEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleParentEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRolePermissionEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRolePermissionTemplateEntity
import dev.sollenix.gradeway.database.models.track.DatabaseTrackEntity
import dev.sollenix.gradeway.database.models.track.DatabaseTrackStageEntity
import dev.sollenix.gradeway.events.lifecycle.BackupExportedEvent
import dev.sollenix.gradeway.events.lifecycle.BackupImportedEvent
import dev.sollenix.gradeway.extensions.createDirectoryIfNotExists
import dev.sollenix.gradeway.extensions.resolveWithinDirectory
import dev.sollenix.gradeway.messaging.payloads.CacheFlushPayload
import dev.sollenix.gradeway.utilities.serialize.JsonSerializable
import java.nio.file.Path
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.io.path.isRegularFile
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.exposed.v1.dao.Entity
import org.jetbrains.exposed.v1.dao.EntityClass
import org.jetbrains.exposed.v1.jdbc.deleteAll
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Every call reads the data through gradeway.database and builds file paths from
 * gradeway.directory; export and import each share one instance of the SECTIONS list, which is
 * built once in the companion.
 */
class CommonBackupManager(val gradeway: CommonGradeway<*>) : BackupManager {
    /**
     * Resolved on each read and never created here, so before the first export the import lookup
     * finds no file and reports FileNotFound.
     */
    private val directory: Path get() = gradeway.directory.resolve(DIRECTORY)

    /**
     * catch turns any throwable from the transaction, directory creation or write into
     * ExportError.Unexpected, and the BackupExportedEvent fires only on the Right path through
     * onRight.
     */
    override fun export(): Either<BackupManager.ExportError, Path> = either {
        catch({
            // Taken once, so the createdAt field and the file name carry the same instant.
            val now = gradeway.now()
            // All tables are read in one transaction, and the file is written only after it has
            // closed.
            val tables = transaction(gradeway.database) {
                // Each section is stored under its table name, which import uses to look it up
                // again.
                buildJsonObject { SECTIONS.forEach { put(it.name, it.export()) } }
            }
            val backup = buildJsonObject {
                put("version", VERSION)
                put("createdAt", now.toEpochMilli())
                put("tables", tables)
            }
            // Missing parents are created, but replaceFile is false, so a plain file named backups
            // makes this throw and the export fail as Unexpected.
            val directory = gradeway.directory.createDirectoryIfNotExists(DIRECTORY, true, false)
            // The name is backup- followed by the UTC time down to milliseconds, so the names sort
            // in creation order.
            val path = directory.resolve("backup-${FILE_TIME.format(now)}.json")
            path.writeText(Json.encodeToString(JsonObject.serializer(), backup))
            path
        }) { raise(BackupManager.ExportError.Unexpected(it)) }
    }.onRight { gradeway.events.fire(BackupExportedEvent(it)) }

    /**
     * The file is read and parsed before the transaction opens; with [wipe] the tables are emptied
     * children first, then the rows are restored parents first.
     */
    override fun import(fileName: String, wipe: Boolean): Either<BackupManager.ImportError, Unit> = either {
        // resolveWithinDirectory rejects names that leave the directory, such as ../x. That case,
        // a missing file and a directory all raise FileNotFound before any parsing starts.
        val file = directory.resolveWithinDirectory(fileName)?.takeIf { it.isRegularFile() }
            ?: raise(BackupManager.ImportError.FileNotFound)
        catch({
            // Read errors, malformed JSON, a missing version or tables key, and the version check
            // below all surface as ImportError.Unexpected.
            val backup = Json.parseToJsonElement(file.readText()).jsonObject
            val version = backup.getValue("version").jsonPrimitive.int
            require(version == VERSION) { "Unsupported backup version $version." }
            val tables = backup.getValue("tables").jsonObject
            transaction(gradeway.database) {
                // Reversed order empties the child tables before the parents they reference, for
                // example player roles before players and roles.
                if (wipe) SECTIONS.asReversed().forEach { it.wipe() }
                // A table absent from the file is skipped. Rows are restored with the ids stored
                // in the file, because each deserialize creates its row with that id.
                SECTIONS.forEach { section -> tables[section.name]?.let { section.import(it.jsonArray) } }
            }
        }) { raise(BackupManager.ImportError.Unexpected(it)) }
        // These three steps run only after the transaction succeeded, because a raise above ends
        // the either block first. Local caches are flushed here, and other servers are told to
        // flush theirs.
        gradeway.caches.invalidateAll()
        gradeway.messaging.publish(CacheFlushPayload)
        gradeway.events.fire(BackupImportedEvent(fileName, wipe))
    }

    /** One table of the backup, written and read through its DAO companion. */
    private class Section<ID : Any, T : Entity<ID>>(
        private val entities: EntityClass<ID, T>,
        private val form: JsonSerializable<T>,
    ) {
        /**
         * Both the export key and the import lookup come from this name, so a backup only matches
         * tables whose names are unchanged.
         */
        val name: String get() = entities.table.tableName

        /**
         * all() queries every row, so this must run inside an open transaction, as it does in
         * export.
         */
        fun export() = JsonArray(entities.all().map(form::serialize))

        fun wipe() {
            // The table is emptied with a single delete statement, without loading any entities.
            entities.table.deleteAll()
        }

        /**
         * Rows are created in the order they appear in the file's array for this table.
         */
        fun import(rows: JsonArray) = rows.forEach { form.deserialize(it.jsonObject) }
    }

    private companion object {
        const val DIRECTORY = "backups"
        /**
         * Written into every export, and import refuses a file with any other value.
         */
        const val VERSION = 1
        /**
         * Fixed to UTC, so the file name does not depend on the server's time zone.
         */
        val FILE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS").withZone(ZoneOffset.UTC)

        /** Every table but the audit log, each after the tables it references. */
        val SECTIONS = listOf(
            Section(DatabasePermissionEntity, DatabasePermissionEntity),
            Section(DatabasePermissionTemplateEntity, DatabasePermissionTemplateEntity),
            Section(DatabasePermissionTemplatePermissionEntity, DatabasePermissionTemplatePermissionEntity),
            Section(DatabaseGroupEntity, DatabaseGroupEntity),
            Section(DatabaseGroupPermissionEntity, DatabaseGroupPermissionEntity),
            Section(DatabaseGroupPermissionTemplateEntity, DatabaseGroupPermissionTemplateEntity),
            Section(DatabaseRoleEntity, DatabaseRoleEntity),
            Section(DatabaseRoleGroupEntity, DatabaseRoleGroupEntity),
            Section(DatabaseRoleParentEntity, DatabaseRoleParentEntity),
            Section(DatabaseRoleAttributeEntity, DatabaseRoleAttributeEntity),
            Section(DatabaseRolePermissionEntity, DatabaseRolePermissionEntity),
            Section(DatabaseRolePermissionTemplateEntity, DatabaseRolePermissionTemplateEntity),
            Section(DatabaseTrackEntity, DatabaseTrackEntity),
            Section(DatabaseTrackStageEntity, DatabaseTrackStageEntity),
            Section(DatabasePlayerEntity, DatabasePlayerEntity),
            Section(DatabasePlayerRoleEntity, DatabasePlayerRoleEntity),
            Section(DatabasePlayerAttributeEntity, DatabasePlayerAttributeEntity),
            Section(DatabasePlayerPermissionEntity, DatabasePlayerPermissionEntity),
            Section(DatabasePlayerPermissionTemplateEntity, DatabasePlayerPermissionTemplateEntity),
        )
    }
}
