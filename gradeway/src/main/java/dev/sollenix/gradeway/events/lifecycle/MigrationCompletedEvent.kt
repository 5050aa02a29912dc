package dev.sollenix.gradeway.events.lifecycle

import dev.sollenix.gradeway.event.Event

/**
 * Fired after a migration completes.
 */
class MigrationCompletedEvent(val strategy: String, val fileName: String) : Event<Event.EmptyResult>(Event.EmptyResult.None)
