/*
 * Raised when the configuration names a driver with a blank id.
 */
package dev.sollenix.gradeway.throwables.driver

class DriverBlankIdentifierThrowable : Throwable("The configured driver id is blank.")
