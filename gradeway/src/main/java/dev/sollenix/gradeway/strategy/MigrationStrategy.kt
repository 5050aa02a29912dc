/*
 * Declares an import from another permission plugin's export file; the type names the source
 * plugin and is how the migrate command picks a strategy.
 */
package dev.sollenix.gradeway.strategy

import arrow.core.Either
import dev.sollenix.gradeway.utilities.Typed
import java.io.File

interface MigrationStrategy : Typed {
    /** Imports the contents of [file]; a failure comes back as Left. */
    fun migrate(file: File): Either<Throwable, Unit>
}
