package dev.sollenix.gradeway.driver.adapters

import dev.sollenix.gradeway.platform.Environment
import javax.sql.DataSource

/**
 * A Database Adapter for creating [DataSource] instances from [Environment]s.
 */
interface DatabaseAdapter {

    /**
     * Builds the data source from the settings carried by the given environment.
     */
    fun createDataSource(environment: Environment): DataSource

}
