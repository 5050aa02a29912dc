/*
 * Keeps per-UUID boolean flags in an in-memory map; every operation wraps its map call in either
 * and never raises an error.
 */
package dev.sollenix.gradeway.platform.stores

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.utilities.Store
import java.util.UUID

/**
 * Memory store. Stores data in hashmap.
 */
public class MemoryUuidBooleanStore : Store<UUID, Boolean> {
    private val store = mutableMapOf<UUID, Boolean>()

    override operator fun get(key: UUID): Boolean? = store[key]

    override fun set(key: UUID, value: Boolean): Either<Store.SetError, Boolean> {
        return either {
            store.put(key, value)
            // Reports true whether the key was new or overwritten.
            true
        }
    }

    override fun unset(key: UUID): Either<Store.UnsetError, Boolean> {
        // True only if the key had a value to remove.
        return either { store.remove(key) != null }
    }

    override fun clear(): Either<Store.ClearError, Unit> {
        return either { store.clear() }
    }
}
