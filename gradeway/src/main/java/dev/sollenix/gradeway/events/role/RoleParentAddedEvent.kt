package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Fired when a parent role is added to a role.
 *
 * @property actor The actor performing the operation.
 * @property roleId UUID of the role.
 * @property parentId UUID of the parent role.
 */
@Serializable
public class RoleParentAddedEvent(
    public val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    public val roleId: UUID,
    @Serializable(with = UUIDSerializer::class)
    public val parentId: UUID
): PostEvent()
