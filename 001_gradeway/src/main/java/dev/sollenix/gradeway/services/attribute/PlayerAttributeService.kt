package dev.sollenix.gradeway.services.attribute

import arrow.core.Either
import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.entity.player.PlayerAttributeEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.services.AttributeService
import java.util.UUID
import kotlin.Unit
import net.kyori.adventure.key.Key

/**
 * A service for handling player attributes.
 */
public interface PlayerAttributeService {

    /**
     * Adds an attribute to a player.
     */
    public fun <TValue : Any> addPlayerAttribute(
        id: UUID,
        attribute: Attribute<TValue>,
    ): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

    /**
     * Adds an attribute to a player.
     */
    public fun <TValue : Any> addPlayerAttribute(
        entity: PlayerEntity,
        attribute: Attribute<TValue>,
    ): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

    /**
     * Adds an attribute to a player.
     */
    public fun <TValue : Any> addPlayerAttribute(
        idOrName: String,
        attribute: Attribute<TValue>,
    ): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

    /**
     * Updates the value of a player attribute.
     */
    public fun <TValue : Any> updatePlayerAttribute(
        id: UUID,
        key: Key,
        value: TValue,
    ): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

    /**
     * Updates the value of a player attribute.
     */
    public fun <TValue : Any> updatePlayerAttribute(
        entity: PlayerEntity,
        key: Key,
        value: TValue,
    ): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

    /**
     * Updates the value of a player attribute.
     */
    public fun <TValue : Any> updatePlayerAttribute(
        idOrName: String,
        key: Key,
        value: TValue,
    ): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

    /**
     * Removes an attribute from a player.
     */
    public fun removePlayerAttribute(
        id: UUID,
        key: Key,
    ): Either<AttributeService.RemoveAttributeError, Unit>

    /**
     * Removes an attribute from a player.
     */
    public fun removePlayerAttribute(
        entity: PlayerEntity,
        key: Key,
    ): Either<AttributeService.RemoveAttributeError, Unit>

    /**
     * Removes an attribute from a player.
     */
    public fun removePlayerAttribute(
        idOrName: String,
        key: Key,
    ): Either<AttributeService.RemoveAttributeError, Unit>

    /**
     * Clears all attributes from a player.
     */
    public fun clearPlayerAttributes(id: UUID): Either<AttributeService.ClearAttributesError, Unit>

    /**
     * Clears all attributes from a player.
     */
    public fun clearPlayerAttributes(
        entity: PlayerEntity,
    ): Either<AttributeService.ClearAttributesError, Unit>

    /**
     * Clears all attributes from a player.
     */
    public fun clearPlayerAttributes(
        idOrName: String,
    ): Either<AttributeService.ClearAttributesError, Unit>

    /**
     * Determines if a player has a specific attribute.
     */
    public fun hasPlayerAttribute(id: UUID, key: Key): Boolean

    /**
     * Determines if a player has a specific attribute.
     */
    public fun hasPlayerAttribute(entity: PlayerEntity, key: Key): Boolean

    /**
     * Determines if a player has a specific attribute.
     */
    public fun hasPlayerAttribute(idOrName: String, key: Key): Boolean

    /**
     * Gets the value of a player's attribute, or null if the player does not have the attribute.
     */
    public fun getPlayerAttribute(id: UUID, key: Key): PlayerAttributeEntity?

    /**
     * Gets the value of a player's attribute, or null if the player does not have the attribute.
     */
    public fun getPlayerAttribute(entity: PlayerEntity, key: Key): PlayerAttributeEntity?

    /**
     * Gets the value of a player's attribute, or null if the player does not have the attribute.
     */
    public fun getPlayerAttribute(idOrName: String, key: Key): PlayerAttributeEntity?
}
