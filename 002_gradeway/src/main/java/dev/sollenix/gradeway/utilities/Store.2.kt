/*
 * Flips a stored boolean, treating a missing key as false, and returns the new value.
 */
package dev.sollenix.gradeway.utilities

import arrow.core.Either
import arrow.core.raise.either

fun <TKey> Store<in TKey, Boolean>.toggle(key: TKey): Either<Store.SetError, Boolean> = either {
    val result = get(key) ?: false
    val newValue = !result
    // A false result from set is raised as an Unexpected error.
    if (!set(key, newValue).bind()) {
        raise(Store.SetError.Unexpected(IllegalStateException("The value for key '$key' could not be stored.")))
    }
    newValue
}
