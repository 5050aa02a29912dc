package dev.sollenix.gradeway.driver.meta

/**
* Enum acting as a type for drivers used by the Gradeway framework
* */
enum class DriverType {
    /**
     * One constant per adapter kind, database and messaging.
     */
    DATABASE, MESSAGING
}
