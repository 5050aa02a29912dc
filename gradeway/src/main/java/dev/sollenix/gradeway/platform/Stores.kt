/*
 * Groups the platform's stores so they can be cleared together inside an Arrow either block.
 */
package dev.sollenix.gradeway.platform

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.utilities.Store
import java.util.UUID

/**
 * Stores provided by the platform.
 */
public interface Stores {
    /**
     * Store that contains if one wants to be notified or not
     */
    public val notification: Store<UUID, Boolean>

    /**
     * [Store.clear] all the stores
     */
    public fun clearAll(): Either<Store.ClearError, Unit> = either {
        // bind short-circuits: a failed clear makes clearAll return that ClearError instead of
        // Unit.
        notification.clear().bind()
    }
}
