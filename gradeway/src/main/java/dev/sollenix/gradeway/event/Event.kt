/*
 * Base for events whose listeners may overwrite a mutable result, which starts at the value passed
 * to the constructor.
 */
package dev.sollenix.gradeway.event

abstract class Event<TResult>(defaultResult: TResult) {
    var result: TResult = defaultResult

    sealed interface CancelledResult {
        data object Allow : CancelledResult

        data object Cancel : CancelledResult
    }

    sealed interface EmptyResult {
        data object None : EmptyResult
    }
}
