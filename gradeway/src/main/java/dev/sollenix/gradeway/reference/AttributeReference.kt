/*
 * Declares the attribute operations of anything that holds attributes, typed by the row type
 * TReference it returns. Changes take an Actor and return Either, with a service error on the left
 * and the stored SharedAttributeEntity or Unit on the right. Lookups by Key take no actor and
 * return plain values.
 */
package dev.sollenix.gradeway.reference

import arrow.core.Either
import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.services.AttributeService
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface AttributeReference<TReference : Any> {
    val attributes: SizedIterable<TReference>

    fun <TValue : Any> addAttribute(
        actor: Actor,
        attribute: Attribute<TValue>,
    ): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

    fun <TValue : Any> updateAttribute(
        actor: Actor,
        key: Key,
        value: TValue,
    ): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

    fun removeAttribute(actor: Actor, key: Key): Either<AttributeService.RemoveAttributeError, Unit>

    fun clearAttributes(actor: Actor): Either<AttributeService.ClearAttributesError, Unit>

    fun hasAttribute(key: Key): Boolean

    /**
     * Returns null when no attribute with this key is attached.
     */
    fun getAttribute(key: Key): TReference?
}
