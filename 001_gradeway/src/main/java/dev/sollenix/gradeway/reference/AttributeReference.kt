package dev.sollenix.gradeway.reference

import arrow.core.Either
import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.services.AttributeService
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.jdbc.SizedIterable

/**
 * Attribute operations for an owner; TReference is the per-attribute type returned by attributes
 * and getAttribute.
 */
interface AttributeReference<TReference> {

	val attributes: SizedIterable<TReference>

	fun <TValue> addAttribute(
		attribute: Attribute<TValue>
	): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

	fun <TValue> updateAttribute(
		key: Key,
		value: TValue
	): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

	fun removeAttribute(
		key: Key
	): Either<AttributeService.RemoveAttributeError, Unit>

	fun clearAttributes(): Either<AttributeService.ClearAttributesError, Unit>

	/**
	 * Lookup is by key only, independent of the stored value.
	 */
	fun hasAttribute(key: Key): Boolean

	/**
	 * Returns null when no attribute with this key is attached.
	 */
	fun getAttribute(key: Key): TReference?
}
