/*
 * Declares a key-value store whose mutating operations report failure through Either, each with
 * its own error type that currently only wraps an unexpected throwable, while get returns a
 * nullable value directly. toggle flips a stored boolean, treating a missing key as false, and
 * returns the new value.
 */
package dev.sollenix.gradeway.utilities

import arrow.core.Either
import arrow.core.raise.either

interface Store<TKey, TValue> {
    sealed interface SetError {
        data class Unexpected(val throwable: Throwable) : SetError
    }

    sealed interface UnsetError {
        data class Unexpected(val throwable: Throwable) : UnsetError
    }

    sealed interface ClearError {
        data class Unexpected(val throwable: Throwable) : ClearError
    }

    fun set(key: TKey, value: TValue): Either<SetError, Boolean>
    fun unset(key: TKey): Either<UnsetError, Boolean>
    fun get(key: TKey): TValue?
    fun clear(): Either<ClearError, Unit>
}

fun <TKey> Store<in TKey, Boolean>.toggle(key: TKey): Either<Store.SetError, Boolean> = either {
    val current = get(key) ?: false
    val newValue = !current
    // A false result from set is raised as an Unexpected error.
    if (!set(key, newValue).bind()) {
        raise(Store.SetError.Unexpected(IllegalStateException("The value for key '$key' could not be stored.")))
    }
    newValue
}
