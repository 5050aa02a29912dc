/*
 * Declares what every configuration file carries: the version of its layout.
 */
package dev.sollenix.gradeway.configs

/**
 * Base of every configuration file.
 */
interface BaseConfig {
    /** The layout version the file was written with. */
    val version: Int
}
