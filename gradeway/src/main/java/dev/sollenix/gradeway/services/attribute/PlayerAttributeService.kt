/*
 * Declares the player side of attribute handling. Every operation comes in three overloads that
 * name the player by UUID, by an already loaded PlayerEntity or by a String, so callers can use
 * whichever handle they hold. The changing calls (add, update, remove, clear) take an Actor and
 * report failure as the left side of an Either carrying one of AttributeService's error types. The
 * read calls take no Actor and return a plain Boolean or a nullable entity.
 */
package dev.sollenix.gradeway.services.attribute

import arrow.core.Either

import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.entity.player.PlayerAttributeEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.services.AttributeService

import java.util.UUID

import net.kyori.adventure.key.Key

interface PlayerAttributeService {
    /**
     * Add returns the stored row typed as SharedAttributeEntity rather than PlayerAttributeEntity.
     * TValue has no bound here, so the Attribute's value type may itself be nullable.
     */
    fun <TValue> addPlayerAttribute(actor: Actor, id: UUID, attribute: Attribute<TValue>): Either<AttributeService.AddAttributeError, SharedAttributeEntity>
    fun <TValue> addPlayerAttribute(actor: Actor, entity: PlayerEntity, attribute: Attribute<TValue>): Either<AttributeService.AddAttributeError, SharedAttributeEntity>
    fun <TValue> addPlayerAttribute(actor: Actor, idOrName: String, attribute: Attribute<TValue>): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

    /**
     * Update bounds TValue by Any, so a null value cannot be passed. The Key alone picks which of
     * the player's attributes changes.
     */
    fun <TValue : Any> updatePlayerAttribute(actor: Actor, id: UUID, key: Key, value: TValue): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>
    fun <TValue : Any> updatePlayerAttribute(actor: Actor, entity: PlayerEntity, key: Key, value: TValue): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>
    fun <TValue : Any> updatePlayerAttribute(actor: Actor, idOrName: String, key: Key, value: TValue): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

    fun removePlayerAttribute(actor: Actor, id: UUID, key: Key): Either<AttributeService.RemoveAttributeError, Unit>
    fun removePlayerAttribute(actor: Actor, entity: PlayerEntity, key: Key): Either<AttributeService.RemoveAttributeError, Unit>
    fun removePlayerAttribute(actor: Actor, idOrName: String, key: Key): Either<AttributeService.RemoveAttributeError, Unit>

    /**
     * Clear takes no Key because it covers every attribute of the player. On success it yields
     * only Unit.
     */
    fun clearPlayerAttributes(actor: Actor, id: UUID): Either<AttributeService.ClearAttributesError, Unit>
    fun clearPlayerAttributes(actor: Actor, entity: PlayerEntity): Either<AttributeService.ClearAttributesError, Unit>
    fun clearPlayerAttributes(actor: Actor, idOrName: String): Either<AttributeService.ClearAttributesError, Unit>

    /**
     * Queries return no error type, so a lookup that finds nothing simply gives false here or null
     * from get.
     */
    fun hasPlayerAttribute(id: UUID, key: Key): Boolean
    fun hasPlayerAttribute(entity: PlayerEntity, key: Key): Boolean
    fun hasPlayerAttribute(idOrName: String, key: Key): Boolean

    fun getPlayerAttribute(id: UUID, key: Key): PlayerAttributeEntity?
    fun getPlayerAttribute(entity: PlayerEntity, key: Key): PlayerAttributeEntity?
    fun getPlayerAttribute(idOrName: String, key: Key): PlayerAttributeEntity?
}
