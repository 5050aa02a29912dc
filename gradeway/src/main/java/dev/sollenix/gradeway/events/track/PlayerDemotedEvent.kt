/*
 * Records a demotion by ids only, so the whole event can be encoded with kotlinx.serialization.
 */
package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Every id, including both role ids, goes through UUIDSerializer; unlike PlayerPromotedEvent's
 * counterpart fields, fromRoleId here is non-null, matching PlayerDemoteEvent's non-null from.
 */
@Serializable
class PlayerDemotedEvent(
    val actor: Actor,
    @Serializable(UUIDSerializer::class)
    val playerId: UUID,
    @Serializable(UUIDSerializer::class)
    val trackId: UUID,
    @Serializable(UUIDSerializer::class)
    val fromRoleId: UUID,
    @Serializable(UUIDSerializer::class)
    val toRoleId: UUID,
) : PostEvent()
