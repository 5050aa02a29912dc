/*
 * Reads named settings such as webhook URLs and keys from outside the configuration files. SYSTEM
 * reads the process environment; tests can pass a lambda over a map.
 */
package dev.sollenix.gradeway.platform

public fun interface Environment {
    /** The value of [name], or null when it is not set. */
    public fun string(name: String): String?

    /**
     * The value of [name].
     * @throws IllegalStateException when the variable is missing or blank, so a driver that needs
     * it fails to start instead of running without it.
     */
    public fun stringRequired(name: String): String =
        checkNotNull(string(name)?.takeIf { it.isNotBlank() }) { "The environment variable '$name' is not set." }

    public companion object {
        public val SYSTEM: Environment = Environment { System.getenv(it) }
    }
}
