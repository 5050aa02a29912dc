package dev.sollenix.gradeway.events.lifecycle

import dev.sollenix.gradeway.event.Event

/**
 * Fired after a backup import.
 */
class BackupImportedEvent(val fileName: String, val wipe: Boolean) : Event<Event.EmptyResult>(Event.EmptyResult.None)
