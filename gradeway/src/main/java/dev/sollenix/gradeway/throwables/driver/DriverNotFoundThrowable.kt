/*
 * Raised when no driver is registered under the configured id.
 */
package dev.sollenix.gradeway.throwables.driver

class DriverNotFoundThrowable(val driverId: String) : Throwable("No driver '$driverId' is registered.")
