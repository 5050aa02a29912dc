/*
 * Raised when the configured driver exists but does not implement the adapter its role needs.
 */
package dev.sollenix.gradeway.throwables.driver

import kotlin.reflect.KClass

class DriverUnsupportedAdapterThrowable(val driverId: String, val adapter: KClass<*>) :
    Throwable("The driver '$driverId' does not implement ${adapter.simpleName}.")
