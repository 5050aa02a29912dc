/*
 * Declares a key-value store whose mutating operations report failure through Either, each with
 * its own error type that currently only wraps an unexpected throwable, while get returns a
 * nullable value directly.
 */
package dev.sollenix.gradeway.utilities

import arrow.core.Either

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
