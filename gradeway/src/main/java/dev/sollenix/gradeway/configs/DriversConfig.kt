/*
 * Describes drivers.toml: which driver serves the database, which one carries messages to other
 * servers (none when blank), and which drivers receive notifications, filtered by target and
 * action. Every key has a default, so a key left out of the file keeps its default.
 */
package dev.sollenix.gradeway.configs

import com.akuleshov7.ktoml.annotations.TomlComments
import kotlinx.serialization.Serializable

@Serializable
data class DriversConfig(
    override val version: Int = LATEST_VERSION,
    val database: Database = Database(),
    val messaging: Messaging = Messaging(),
    val notification: Notification = Notification(),
) : BaseConfig {
    @Serializable
    data class Database(
        @TomlComments("Id of the database driver.")
        val driver: String = "h2",
    )

    @Serializable
    data class Messaging(
        @TomlComments("Id of the messaging driver that relays changes to other servers; blank turns messaging off.")
        val driver: String = "",
    )

    @Serializable
    data class Notification(
        @TomlComments("When enabled, notifications are sent through the drivers below.")
        val enabled: Boolean = true,

        @TomlComments("Ids of the notification drivers: console, discord, slack, webhook, ingame.")
        val drivers: List<String> = listOf("console", "ingame"),

        @TomlComments("Target types to notify about, e.g. role or player; empty means all.")
        val targets: List<String> = emptyList(),

        @TomlComments("Actions to notify about: create, update, delete; empty means all.")
        val actions: List<String> = emptyList(),
    )

    companion object {
        const val LATEST_VERSION = 1
    }
}
