/*
 * Declares the in-memory caches Gradeway keeps (command suggestions and each online player's
 * effective permissions), which post-events and the cache flush command invalidate.
 */
package dev.sollenix.gradeway.platform

public interface Caches {
    /** Drops every cached value, so the next read goes to the database. */
    public fun invalidateAll()
}
