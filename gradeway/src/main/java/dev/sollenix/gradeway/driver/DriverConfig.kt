/*
 * Describes a driver: its id, its kind and the class that implements it. A driver jar carries it
 * as driver.json; built-in drivers get one made when they are registered.
 */
package dev.sollenix.gradeway.driver

import dev.sollenix.gradeway.driver.meta.DriverType
import kotlinx.serialization.Serializable

/**
 * [entry] is the fully qualified name of the [Driver] subclass, built with its no-arg constructor.
 */
@Serializable
data class DriverConfig(
    val id: String,
    val type: DriverType,
    val entry: String,
)
