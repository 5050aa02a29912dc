/*
 * Declares the load step of a lifecycle; a failure comes back as Left instead of being thrown.
 */
package dev.sollenix.gradeway.utilities.lifecycle

import arrow.core.Either

interface Loadable {
    fun load(): Either<Throwable, Unit>
}
