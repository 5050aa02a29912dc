package dev.sollenix.gradeway.platform

import java.util.UUID

/**
 * Caches in-memory indexes of suggestable Gradeway identifiers.
 * Keys are UUIDs, and the values are human-friendly strings
 * for command suggestions.
 */
interface SuggestionIndex {

	/** Maps UUID -> username (or other display string) */
	val players: Map<UUID, String>

	/** Maps UUID -> role name */
	val roles: Map<UUID, String>

	/** Maps UUID -> group name */
	val groups: Map<UUID, String>

	/** Maps UUID -> permission node */
	val permissions: Map<UUID, String>

	/** Maps UUID -> template name */
	val permissionTemplates: Map<UUID, String>

	/** Initializes the indexes. */
	fun initialize()

	/** Clears all indexes. */
	fun clear()
}
