/*
 * Declares the unload step of a lifecycle; a failure comes back as Left instead of being thrown.
 */
package dev.sollenix.gradeway.utilities.lifecycle

import arrow.core.Either

interface Unloadable {
    fun unload(): Either<Throwable, Unit>
}
