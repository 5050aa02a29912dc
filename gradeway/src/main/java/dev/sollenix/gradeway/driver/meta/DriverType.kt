/*
 * Lists the driver kinds: database, messaging and notification.
 */
package dev.sollenix.gradeway.driver.meta

enum class DriverType {
    DATABASE,
    MESSAGING,
    NOTIFICATION
}
