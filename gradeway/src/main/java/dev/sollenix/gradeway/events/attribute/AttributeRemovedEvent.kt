/*
 * Serializable record of a completed attribute removal that holds only the actor, the subject and
 * the key, with Key encoded through KeySerializer.
 */
package dev.sollenix.gradeway.events.attribute

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.KeySerializer

import kotlinx.serialization.Serializable

import net.kyori.adventure.key.Key

@Serializable
class AttributeRemovedEvent(
    val actor: Actor,
    val subject: EventSubject,
    @Serializable(with = KeySerializer::class)
    val key: Key
) : PostEvent()
