/*
 * Records, after the fact, that an actor cleared a subject's attributes, listing the keys
 * involved.
 */
package dev.sollenix.gradeway.events.attribute

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.KeySerializer
import kotlinx.serialization.Serializable
import net.kyori.adventure.key.Key

/**
 * The type-use annotation applies KeySerializer to every list element, so each Key in keys is
 * encoded with it.
 */
@Serializable
public class AttributesClearedEvent(
    public val actor: Actor,
    public val subject: EventSubject,
    public val keys: List<@Serializable(with = KeySerializer::class) Key>,
) : PostEvent()
