/*
 * Base class of every driver. The driver manager sets config (and, for drivers from a jar, the
 * class loader) before calling load. Two drivers are equal when they share id and type, which is
 * how the manager rejects duplicates.
 */
package dev.sollenix.gradeway.driver

import dev.sollenix.gradeway.Gradeway
import java.net.URLClassLoader
import java.util.Objects

abstract class Driver {
    /** Set by the driver manager before the driver is added. */
    lateinit var config: DriverConfig

    /** The loader of the driver's jar; null for built-in drivers. */
    var classLoader: URLClassLoader? = null

    /**
     * The running Gradeway, looked up in the global Koin context on each read, because drivers from
     * jars are built with a no-arg constructor.
     */
    protected val gradeway: Gradeway<*>
        get() = Gradeway.getOrThrow()

    /** Called once the driver is registered; throws on failure. */
    open fun load() {}

    /** Called when the driver manager unloads; throws on failure. */
    open fun unload() {}

    override fun equals(other: Any?): Boolean =
        other is Driver && config.id == other.config.id && config.type == other.config.type

    override fun hashCode(): Int = Objects.hash(config.id, config.type)
}
