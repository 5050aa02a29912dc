/*
 * The built-in database driver: an H2 file database in the gradeway directory. AUTO_SERVER lets a
 * second server on the same machine open the same file: the first one to open it serves it to the
 * others over a local port. The DataSource is an H2 connection pool; closing it disposes the pool,
 * and H2 closes the database once its last connection is gone.
 */
package dev.sollenix.gradeway.database.drivers.h2

import dev.sollenix.gradeway.driver.Driver
import dev.sollenix.gradeway.driver.adapters.DatabaseAdapter
import dev.sollenix.gradeway.platform.Environment
import java.nio.file.Path
import javax.sql.DataSource
import org.h2.jdbcx.JdbcConnectionPool

/**
 * Takes the [directory] from its constructor rather than from the global Gradeway, so two
 * instances in one process each open their own directory.
 */
class H2DatabaseDriver(private val directory: Path) : Driver(), DatabaseAdapter {
    override fun createDataSource(environment: Environment): DataSource {
        val file = directory.resolve(FILE_NAME).toAbsolutePath()
        return ClosingDataSource(JdbcConnectionPool.create("jdbc:h2:file:$file;AUTO_SERVER=TRUE", "sa", ""))
    }

    /** The pool is not AutoCloseable itself; CommonDatabaseManager.disable closes this. */
    private class ClosingDataSource(private val pool: JdbcConnectionPool) : DataSource by pool, AutoCloseable {
        override fun close() = pool.dispose()
    }

    companion object {
        const val ID = "h2"

        /** H2 adds `.mv.db` (and `.lock.db` while open). */
        const val FILE_NAME = "gradeway"
    }
}
