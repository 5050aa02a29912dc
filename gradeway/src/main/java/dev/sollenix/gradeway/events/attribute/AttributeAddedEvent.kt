/*
 * Records an attribute addition that has already happened, in a form kotlinx.serialization can
 * encode, with the attribute's type and value reduced to plain strings.
 */
package dev.sollenix.gradeway.events.attribute

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.KeySerializer

import kotlinx.serialization.Serializable

import net.kyori.adventure.key.Key

/**
 * Key is encoded through KeySerializer, as the property annotation directs.
 */
@Serializable
class AttributeAddedEvent(
    val actor: Actor,
    val subject: EventSubject,
    @Serializable(with = KeySerializer::class)
    val key: Key,

    val type: String,
    val value: String
) : PostEvent()
