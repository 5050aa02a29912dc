package dev.sollenix.gradeway

/**
 * Environment and build-machine metadata of the build that produced this artifact.
 * Values are compiled in as constants.
 */
object EnvironmentMeta {
    /** Gradle version used for the build. */
    const val GRADLE_VERSION: String = "9.9.0"
    /** Java version used for the build. */
    const val JAVA_VERSION: String = "25"
    /** Kotlin compiler version. */
    const val KOTLIN_VERSION: String = "2.4.21"
    /** Operating system name on the build machine. */
    const val OS_NAME: String = "Linux"
    /** CPU architecture of the build machine. */
    const val OS_ARCH: String = "amd64"
    /** Epoch-second timestamp of the build. */
    const val BUILD_TIMESTAMP: Long = 1794599661L
}
