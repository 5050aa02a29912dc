/*
 * Imports a LuckPerms export file into Gradeway.
 */
package dev.sollenix.gradeway.strategies

import arrow.core.Either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.strategy.MigrationStrategy
import java.io.File

class LuckPermsMigrationStrategy(val gradeway: CommonGradeway<*>) : MigrationStrategy {
    override val type: String = TYPE

    override fun migrate(file: File): Either<Throwable, Unit> {
        TODO("Step 6")
    }

    companion object {
        const val TYPE = "luckperms"
    }
}
