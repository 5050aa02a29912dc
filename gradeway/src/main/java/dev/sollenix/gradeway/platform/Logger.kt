/*
 * Declares the three log levels Gradeway writes at; each platform maps them onto its own logger.
 */
package dev.sollenix.gradeway.platform

public interface Logger {
    public fun info(message: String)
    public fun warn(message: String)
    public fun error(message: String)
}
