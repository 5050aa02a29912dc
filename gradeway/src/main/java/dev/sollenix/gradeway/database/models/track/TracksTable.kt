/*
 * Defines the tracks table on a UUIDTable: a unique slug naming the track, and creation and update
 * times. The ordered stages live in TrackStagesTable.
 */
package dev.sollenix.gradeway.database.models.track

import dev.sollenix.gradeway.constants.TableConstants
import java.time.Instant
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable
import org.jetbrains.exposed.v1.javatime.timestamp

object TracksTable : UUIDTable(TableConstants.TRACKS_TABLE_NAME) {
    val slug: Column<String> = varchar("slug", 64).uniqueIndex()
    val createdAt: Column<Instant> = timestamp("created_at").clientDefault { Instant.now() }
    val updatedAt: Column<Instant> = timestamp("updated_at").clientDefault { Instant.now() }
}
