/*
 * Declares imports from other permission plugins: a file in the migrations directory is handed to
 * a migration strategy, chosen by its type or given directly.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import dev.sollenix.gradeway.strategy.MigrationStrategy

interface MigrationManager {
    sealed interface MigrateError {
        data object StrategyNotRegistered : MigrateError
        data object FileNotFound : MigrateError
        data class Unexpected(val throwable: Throwable) : MigrateError
    }

    /** Imports [fileName] with the strategy registered for [type]. */
    fun migrate(type: String, fileName: String): Either<MigrateError, Unit>

    /** Imports [fileName] with [strategy]. */
    fun migrate(strategy: MigrationStrategy, fileName: String): Either<MigrateError, Unit>
}
