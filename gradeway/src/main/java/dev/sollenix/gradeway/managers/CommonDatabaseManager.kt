/*
 * Picks the configured database driver and opens a DataSource through it, then connects Exposed
 * and brings the schema up to date by creating tables that are absent and migrating ones already
 * present. Both enable and disable catch failures and return them as a Left instead of throwing.
 * enable keeps the DataSource and Database in private fields and also sets gradeway.database.
 * disable reads those fields to unregister and close them, so it has nothing to release unless
 * enable ran first.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.database.models.group.GroupPermissionTemplatesTable
import dev.sollenix.gradeway.database.models.group.GroupPermissionsTable
import dev.sollenix.gradeway.database.models.group.GroupsTable
import dev.sollenix.gradeway.database.models.log.AuditLogsTable
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatePermissionsTable
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import dev.sollenix.gradeway.database.models.player.PlayerAttributesTable
import dev.sollenix.gradeway.database.models.player.PlayerPermissionTemplatesTable
import dev.sollenix.gradeway.database.models.player.PlayerPermissionsTable
import dev.sollenix.gradeway.database.models.player.PlayerRolesTable
import dev.sollenix.gradeway.database.models.player.PlayersTable
import dev.sollenix.gradeway.database.models.role.RoleAttributesTable
import dev.sollenix.gradeway.database.models.role.RoleGroupsTable
import dev.sollenix.gradeway.database.models.role.RoleParentsTable
import dev.sollenix.gradeway.database.models.role.RolePermissionTemplatesTable
import dev.sollenix.gradeway.database.models.role.RolePermissionsTable
import dev.sollenix.gradeway.database.models.role.RolesTable
import dev.sollenix.gradeway.database.models.track.TrackStagesTable
import dev.sollenix.gradeway.database.models.track.TracksTable
import dev.sollenix.gradeway.driver.adapters.DatabaseAdapter
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.throwables.driver.DriverBlankIdentifierThrowable
import dev.sollenix.gradeway.throwables.driver.DriverNotFoundThrowable
import dev.sollenix.gradeway.throwables.driver.DriverUnsupportedAdapterThrowable
import javax.sql.DataSource
import org.jetbrains.exposed.v1.core.dao.id.IdTable
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.SchemaUtils
import org.jetbrains.exposed.v1.jdbc.exists
import org.jetbrains.exposed.v1.jdbc.transactions.TransactionManager
import org.jetbrains.exposed.v1.jdbc.transactions.transaction
import org.jetbrains.exposed.v1.migration.jdbc.MigrationUtils

/**
 * Reads the driver id, the driver registry and the environment from gradeway, and writes the
 * connected Database back to it.
 */
class CommonDatabaseManager(val gradeway: CommonGradeway<*>) : DatabaseManager {
    /** The DataSource enable opened and the database it registered, closed by disable. */
    private var dataSource: DataSource? = null
    private var database: Database? = null

    /**
     * The driver checks run in order, and each raise ends the either block at once, so no
     * DataSource is opened. For example, a driver id of "  " is blank and yields
     * Left(DriverBlankIdentifierThrowable).
     */
    override fun enable(): Either<Throwable, Unit> = either {
        val driverId = gradeway.configs.driversEntry.config.database.driver
        if (driverId.isBlank()) {
            raise(DriverBlankIdentifierThrowable())
        }
        // The lookup is limited to DriverType.DATABASE; a null result is raised as
        // DriverNotFoundThrowable through the elvis.
        val driver = gradeway.drivers.findDriver(driverId, DriverType.DATABASE)
            ?: raise(DriverNotFoundThrowable(driverId))
        // Past this check driver is smart-cast to DatabaseAdapter, which is what allows the
        // createDataSource call below.
        if (driver !is DatabaseAdapter) raise(DriverUnsupportedAdapterThrowable(driverId, DatabaseAdapter::class))
        try {
            // The field is set as soon as the DataSource exists, so if connect or the schema work
            // fails, disable can still close it.
            val dataSource: DataSource = driver.createDataSource(gradeway.environment).also { this@CommonDatabaseManager.dataSource = it }
            gradeway.database = Database.connect(datasource = dataSource).also { database = it }

            transaction(gradeway.database) {
                // Only the tables named here are created or migrated.
                val allTables: Array<IdTable<*>> = arrayOf(
                    GroupsTable,
                    GroupPermissionsTable,
                    GroupPermissionTemplatesTable,
                    PermissionsTable,
                    PermissionTemplatePermissionsTable,
                    PermissionTemplatesTable,
                    PlayersTable,
                    PlayerRolesTable,
                    PlayerAttributesTable,
                    PlayerPermissionsTable,
                    PlayerPermissionTemplatesTable,
                    RolesTable,
                    RoleGroupsTable,
                    RoleParentsTable,
                    RoleAttributesTable,
                    RolePermissionsTable,
                    RolePermissionTemplatesTable,
                    TracksTable,
                    TrackStagesTable,
                    AuditLogsTable
                )

                // Check which tables exist
                val tableStatus = allTables.map { table ->
                    table to table.exists()
                }

                // Each table lands in exactly one of the two arrays. If only PlayersTable exists,
                // it is migrated and the other nineteen are created.
                val existingTables = tableStatus.filter { it.second }.map { it.first }.toTypedArray()

                // Create the tables that do not exist
                val nonExistingTables = tableStatus.filter { !it.second }.map { it.first }.toTypedArray()
                // Tables created here are built from their current definitions, so they are left
                // out of the migration step below.
                SchemaUtils.create(*nonExistingTables)

                // Migrate the tables that already exist
                if (existingTables.isNotEmpty()) {
                    // Compares the live schema of the existing tables with their definitions and
                    // returns the SQL needed to align them; withLogs = false turns off its
                    // logging.
                    val statements = MigrationUtils
                        .statementsRequiredForDatabaseMigration(*existingTables, withLogs = false)
                    if (statements.isNotEmpty()) {
                        // The statements run in the order returned, inside the same transaction as
                        // the creates.
                        statements.forEach { exec(it) }
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Any exception from the driver, the connect or the schema work becomes the Left
            // result of enable.
            raise(throwable)
        }
    }

    override fun disable(): Either<Throwable, Unit> = either {
        try {
            // Unregisters the database from Exposed and closes the DataSource enable opened; both
            // are cleared, so disable() can be called more than once.
            database?.let { TransactionManager.closeAndUnregister(it) }
            (dataSource as? AutoCloseable)?.close()
            // The fields are cleared only after both releases succeed. If close throws, they stay
            // set and disable returns a Left.
            database = null
            dataSource = null
        } catch (throwable: Throwable) {
            raise(throwable)
        }
    }
}
