/*
 * Declares backups: export writes all data to a file in the backups directory, import reads one
 * back, optionally wiping the existing data first.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import java.nio.file.Path

interface BackupManager {
    sealed interface ExportError {
        data class Unexpected(val throwable: Throwable) : ExportError
    }

    sealed interface ImportError {
        data object FileNotFound : ImportError
        data class Unexpected(val throwable: Throwable) : ImportError
    }

    /** Writes a backup and returns its path; fires a BackupExportedEvent. */
    fun export(): Either<ExportError, Path>

    /** Imports the backup [fileName]; with [wipe] the existing data is deleted first. Fires a BackupImportedEvent. */
    fun import(fileName: String, wipe: Boolean): Either<ImportError, Unit>
}
