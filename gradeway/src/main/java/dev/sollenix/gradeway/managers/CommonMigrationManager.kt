/*
 * Resolves a migration file inside a "migrations" subdirectory of the gradeway directory and
 * passes it to a migration strategy, turning each failure into a MigrateError. The strategy comes
 * either from a lookup by type in MigrationStrategyRegistry or directly from the caller. The
 * type-based overload delegates to the strategy-based one. A MigrationCompletedEvent is fired only
 * after the strategy succeeds. Constructing the manager registers the LuckPerms strategy, so
 * lookups by that type depend on an instance having been created.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.left
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.events.lifecycle.MigrationCompletedEvent
import dev.sollenix.gradeway.extensions.createDirectoryIfNotExists
import dev.sollenix.gradeway.extensions.resolveWithinDirectory
import dev.sollenix.gradeway.managers.MigrationManager.MigrateError
import dev.sollenix.gradeway.registries.MigrationStrategyRegistry
import dev.sollenix.gradeway.strategies.LuckPermsMigrationStrategy
import dev.sollenix.gradeway.strategy.MigrationStrategy
import java.nio.file.Files

class CommonMigrationManager(
    val gradeway: CommonGradeway<*>,
) : MigrationManager {

    /**
     * The directory is created when the manager is constructed, so it already exists before any
     * migrate call.
     */
    private val directory = gradeway.directory.createDirectoryIfNotExists("migrations", true, false)

    init {
        // Register known migration strategies.
        MigrationStrategyRegistry.register(
            LuckPermsMigrationStrategy(gradeway),
        )
    }

    /**
     * Imports the given [fileName] from the migrations directory using the strategy for [type].
     *
     * @return the value resolved by a successful [migrate] operation.
     */
    override fun migrate(type: String, fileName: String) = MigrationStrategyRegistry.find(type)
        ?.let { migrate(it, fileName) }
        ?: MigrateError.StrategyNotRegistered.left()

    /**
     * Imports the given [fileName] from the migrations directory using [strategy].
     *
     * @return [Unit] once the import is completed.
     */
    override fun migrate(strategy: MigrationStrategy, fileName: String): Either<MigrateError, Unit> = either {
        // A null result from resolveWithinDirectory and a resolved path that does not exist both
        // end in FileNotFound.
        val file = directory.resolveWithinDirectory(fileName)?.takeIf { Files.exists(it) }
            ?: raise(MigrateError.FileNotFound)

        // Raising inside onLeft ends the either block, so a failed strategy wraps its error in
        // Unexpected and the completion event is skipped.
        strategy.migrate(file.toFile()).onLeft {
            raise(MigrateError.Unexpected(it))
        }

        // The event carries the strategy's type and the caller's fileName, not the resolved path.
        gradeway.events.fire(MigrationCompletedEvent(strategy.type, fileName))
    }
}
