package dev.sollenix.gradeway

/**
 * Project metadata of the build. Values are compiled in as constants so they are available at runtime.
 */
object ProjectMeta {
    /** Project name (the Gradle project`s name). */
    const val NAME: String = "core-common"
    /** Project path (e.g., `:api` or `:bukkit`). */
    const val PATH: String = ":core-common"
    /** The project`s group id. */
    const val GROUP: String = "dev.sollenix.gradeway"
    /** The project`s version. */
    const val VERSION: String = "0.4.1"
    /** The project`s description, empty when unset. */
    const val DESCRIPTION: String = ""
}
