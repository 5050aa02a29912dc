/*
 * Declares the in-memory caches Gradeway keeps (command suggestions and each online player's
 * effective permissions), which post-events and the cache flush command invalidate.
 */
package dev.sollenix.gradeway.platform

import dev.sollenix.gradeway.event.PostEvent
import java.time.Instant
import java.util.UUID

public interface Caches {
    /** Names offered by command suggestions. */
    public val suggestions: SuggestionIndex

    /**
     * The cached answer to whether [playerId] effectively holds [permission] (case ignored),
     * calling [compute] and keeping its answer when none is cached. [compute] also answers when the
     * first of the player's active timed roles ends (null for none); from then on every answer of
     * the player is computed anew.
     */
    public fun effectivePermission(playerId: UUID, permission: String, compute: () -> Pair<Boolean, Instant?>): Boolean

    /**
     * Drops what [event] (local or relayed) touches: a change to one player drops that player's
     * answers, a creation none (nothing holds it yet), any other change all answers; a change of
     * a name drops the suggestion index.
     */
    public fun invalidate(event: PostEvent)

    /** Drops every cached value, so the next read goes to the database. */
    public fun invalidateAll()
}
