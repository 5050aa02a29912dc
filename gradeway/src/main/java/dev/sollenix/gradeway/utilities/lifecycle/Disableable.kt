/*
 * Declares the disable step of a lifecycle; a failure comes back as Left instead of being thrown.
 */
package dev.sollenix.gradeway.utilities.lifecycle

import arrow.core.Either

interface Disableable {
    fun disable(): Either<Throwable, Unit>
}
