/*
 * Declares the database lifecycle: enable connects the configured database driver and brings the
 * schema up to date, disable closes the connection.
 */
package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.utilities.lifecycle.Disableable
import dev.sollenix.gradeway.utilities.lifecycle.Enableable

interface DatabaseManager : Enableable, Disableable
