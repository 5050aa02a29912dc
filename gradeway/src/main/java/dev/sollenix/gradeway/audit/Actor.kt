/*
 * Models who caused an audited event as a closed set of actor variants that kotlinx.serialization
 * encodes polymorphically, each one tagged by its @SerialName. Every variant also exposes the same
 * tag as a transient type string through Typed. Each variant builds identifier() from its own
 * fields, so System and Console, which have no fields, keep the default null. Variants with
 * several fields join them with colons in declaration order.
 */
package dev.sollenix.gradeway.audit

import dev.sollenix.gradeway.serialization.UUIDSerializer
import dev.sollenix.gradeway.utilities.Typed
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Represents the actor of the event.
 */
@Serializable
sealed interface Actor : Typed {

    /**
     * Identifier of this object. This can be anything at the discretion of the source.
     */
    fun identifier(): String? = null

    /**
     * This common actor type represents changes that aren't a result of a specific actor.
     */
    @Serializable
    @SerialName("system")
    data object System : Actor {
        @Transient
        override val type: String = "system"
    }

    /**
     * This common actor type represents the server console.
     */
    @Serializable
    @SerialName("console")
    data object Console : Actor {
        @Transient
        override val type: String = "console"
    }

    /**
     * This common actor type represents a remote console connection.
     */
    @Serializable
    @SerialName("rcon")
    data class Rcon(
        /**
         * Network address of the remote connection
         */
        val address: String
    ) : Actor {

        /**
         * Declared in the body rather than the constructor, type takes no part in equals, hashCode
         * or the encoded form; only address does.
         */
        @Transient
        override val type: String = "rcon"

        override fun identifier(): String = address
    }

    /**
     * This common actor type represents a player.
     */
    @Serializable
    @SerialName("player")
    data class Player(
        @Serializable(with = UUIDSerializer::class)
        val uniqueId: UUID
    ) : Actor {
        @Transient
        override val type: String = "player"

        /**
         * UUID.toString yields the canonical 36-character hyphenated form.
         */
        override fun identifier(): String = uniqueId.toString()
    }

    /**
     * This is the way for anything to classify themselves through an API.
     */
    @Serializable
    @SerialName("api")
    data class Api(
        val name: String
    ) : Actor {
        @Transient
        override val type: String = "api"

        override fun identifier(): String = name
    }

    /**
     * This actor represents the command block.
     */
    @Serializable
    @SerialName("command_block")
    data class CommandBlock(
        val world: String,
        val x: Int,
        val y: Int,
        val z: Int
    ) : Actor {
        @Transient
        override val type: String = "command_block"

        override fun identifier(): String {
            // For world "overworld" at 10, 64, -5 this gives "overworld:10:64:-5".
            return "${world}:${x}:${y}:${z}"
        }
    }

    /**
     * This actor represents the command block minecart.
     */
    @Serializable
    @SerialName("command_minecart")
    data class CommandMinecart(
        val entityId: Int,
        @Serializable(with = UUIDSerializer::class)
        val uniqueId: UUID,
        val world: String,
        val x: Int,
        val y: Int,
        val z: Int
    ) : Actor {
        @Transient
        override val type: String = "command_minecart"

        override fun identifier(): String {
            // Field order differs from Entity: entityId comes first, so a cart with entityId 7
            // starts with "7:" before its UUID.
            return "${entityId}:${uniqueId}:${world}:${x}:${y}:${z}"
        }
    }

    /**
     * This actor represents an entity.
     */
    @Serializable
    @SerialName("entity")
    data class Entity(
        @Serializable(with = UUIDSerializer::class)
        val uniqueId: UUID,
        val entityType: String,
        val world: String,
        val x: Int,
        val y: Int,
        val z: Int
    ) : Actor {

        @Transient
        override val type: String = "entity"

        override fun identifier(): String {
            // Starts with the UUID, then entityType, then the same world:x:y:z tail as
            // CommandBlock.
            return "${uniqueId}:${entityType}:${world}:${x}:${y}:${z}"
        }
    }
}
