/*
 * Declares the driver registry: load reads driver jars, registerDriver adds built-in drivers, and
 * unload removes both kinds.
 */
package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.driver.Driver
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.utilities.lifecycle.Loadable
import dev.sollenix.gradeway.utilities.lifecycle.Unloadable

interface DriverManager : Loadable, Unloadable {
    /** The driver registered under [id] for [type], or null. */
    fun findDriver(id: String, type: DriverType): Driver?

    /**
     * Registers a built-in [driver] under [id] and [type] and loads it. Returns false when a driver
     * with that id and type is already registered. Registered drivers are removed by unload, so
     * they must be registered again after each load.
     */
    fun registerDriver(id: String, type: DriverType, driver: Driver): Boolean
}
