package dev.sollenix.gradeway.events.lifecycle

import dev.sollenix.gradeway.event.Event
import java.nio.file.Path

/**
 * Fired after a backup export.
 */
class BackupExportedEvent(val path: Path) : Event<Event.EmptyResult>(Event.EmptyResult.None)
