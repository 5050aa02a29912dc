/*
 * Declares the reload step of a lifecycle; a failure comes back as Left instead of being thrown.
 */
package dev.sollenix.gradeway.utilities.lifecycle

import arrow.core.Either

interface Reloadable {
    fun reload(): Either<Throwable, Unit>
}
