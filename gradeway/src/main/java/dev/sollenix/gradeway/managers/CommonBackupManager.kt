/*
 * Exports all Gradeway data to a file in the backups directory and imports such files again.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import dev.sollenix.gradeway.CommonGradeway
import java.nio.file.Path

class CommonBackupManager(val gradeway: CommonGradeway<*>) : BackupManager {
    override fun export(): Either<BackupManager.ExportError, Path> {
        TODO("Step 6")
    }

    override fun import(fileName: String, wipe: Boolean): Either<BackupManager.ImportError, Unit> {
        TODO("Step 6")
    }
}
