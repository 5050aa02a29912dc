/*
 * Represents an event's subject as a sealed, serializable type: three cases each wrap one UUID,
 * and polymorphic serialization tells them apart by the serial name role, group or player.
 */
package dev.sollenix.gradeway.event

import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
sealed interface EventSubject {
	/**
	 * Each case serializes this with UUIDSerializer.
	 */
	val id: UUID

	@Serializable
	@SerialName("role")
	data class Role(
		@Serializable(with = UUIDSerializer::class)
		override val id: UUID
	): EventSubject

	@Serializable
	@SerialName("group")
	data class Group(
		@Serializable(with = UUIDSerializer::class)
		override val id: UUID
	): EventSubject

	@Serializable
	@SerialName("player")
	data class Player(
		@Serializable(with = UUIDSerializer::class)
		override val id: UUID
	): EventSubject
}
