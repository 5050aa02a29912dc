/*
 * Carries a requested template rename together with the proposed new name.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.Event

/**
 * Its result starts as Allow; unlike the post events, it holds the entity and is not serializable.
 */
class TemplateRenameEvent(
    val actor: Actor,
    val template: PermissionTemplateEntity,
    val name: String
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
