/*
 * Records, after the fact, that an actor changed one keyed attribute of a subject, holding both
 * the previous and the new string value.
 */
package dev.sollenix.gradeway.events.attribute

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.KeySerializer
import kotlinx.serialization.Serializable
import net.kyori.adventure.key.Key

/**
 * Only the key field names KeySerializer explicitly; the other fields rely on their own
 * serializers.
 */
@Serializable
public class AttributeUpdatedEvent(
    public val actor: Actor,
    public val subject: EventSubject,
    @Serializable(with = KeySerializer::class)
    public val key: Key,
    public val from: String,
    public val to: String,
) : PostEvent()
