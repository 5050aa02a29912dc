/*
 * Defines the track stages table on a UUIDTable: each row places one role at an integer position
 * of one track. Deleting the track or the role removes the stage through the cascade.
 */
package dev.sollenix.gradeway.database.models.track

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.role.RolesTable
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable

object TrackStagesTable : UUIDTable(TableConstants.TRACK_STAGES_TABLE_NAME) {
    val trackId: Column<EntityID<UUID>> =
        reference("track_id", TracksTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val roleId: Column<EntityID<UUID>> =
        reference("role_id", RolesTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val position: Column<Int> = integer("position")

    /**
     * A role is one stage per track. Positions carry no unique index, because moving a stage
     * rewrites positions one row at a time.
     */
    init {
        uniqueIndex(trackId, roleId)
    }
}
