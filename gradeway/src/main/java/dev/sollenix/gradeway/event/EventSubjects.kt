/*
 * Maps a role, group or player entity to the matching EventSubject case, copying the value of the
 * entity's id.
 */
package dev.sollenix.gradeway.event

import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity

/**
 * Any other type throws IllegalArgumentException naming its simple class name.
 */
fun eventSubjectOf(entity: Any): EventSubject =
	when (entity) {
		is RoleEntity -> EventSubject.Role(entity.id.value)
		is GroupEntity -> EventSubject.Group(entity.id.value)
		is PlayerEntity -> EventSubject.Player(entity.id.value)
		else -> throw IllegalArgumentException(
			"${entity::class.simpleName} is not a role, group, or player"
		)
	}
