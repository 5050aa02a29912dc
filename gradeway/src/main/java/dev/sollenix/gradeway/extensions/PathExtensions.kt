/*
 * Path helpers for the gradeway directory: creating a named subdirectory, and resolving a file
 * name given by a user without letting it leave the directory.
 */
package dev.sollenix.gradeway.extensions

import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.createDirectory
import kotlin.io.path.deleteExisting
import kotlin.io.path.exists
import kotlin.io.path.isDirectory

/**
 * Returns the subdirectory [name] of this directory, creating it when it does not exist. With
 * [createParents] missing parent directories are created too; with [replaceFile] a plain file of
 * that name is deleted and replaced by the directory, otherwise it makes the call fail.
 */
fun Path.createDirectoryIfNotExists(name: String, createParents: Boolean, replaceFile: Boolean): Path {
    val directory = resolve(name)
    if (replaceFile && directory.exists() && !directory.isDirectory()) directory.deleteExisting()
    if (!directory.isDirectory()) {
        if (createParents) directory.createDirectories() else directory.createDirectory()
    }
    return directory
}

/**
 * Resolves [name] against this directory, or returns null when the result lies outside it, as
 * with `../x` or an absolute path.
 */
fun Path.resolveWithinDirectory(name: String): Path? {
    val base = toAbsolutePath().normalize()
    val resolved = base.resolve(name).normalize()
    return resolved.takeIf { it != base && it.startsWith(base) }
}
