/*
 * Keeps a thread-safe set of permission strings, filled by seed or record and emptied on unload;
 * adding a string already present leaves the set unchanged.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.either
import java.util.concurrent.ConcurrentHashMap

class CommonKnownPermissionManager : KnownPermissionsManager {

    override val registry: MutableSet<String> = ConcurrentHashMap.newKeySet()

    override fun unload(): Either<Throwable, Unit> = either {
        registry.clear()
    }

    override fun seed(permissions: Collection<String>) {
        permissions.forEach(::record)
    }

    override fun record(permission: String) {
        registry.add(permission)
    }
}
