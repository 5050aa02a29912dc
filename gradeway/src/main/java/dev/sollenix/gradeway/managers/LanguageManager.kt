/*
 * Declares the message bundle lifecycle: load registers Gradeway's translations with Adventure's
 * global translator, reload registers them again, unload removes them.
 */
package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.utilities.lifecycle.Loadable
import dev.sollenix.gradeway.utilities.lifecycle.Reloadable
import dev.sollenix.gradeway.utilities.lifecycle.Unloadable

interface LanguageManager : Loadable, Reloadable, Unloadable
