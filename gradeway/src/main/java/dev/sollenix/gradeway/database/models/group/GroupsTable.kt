/*
 * Defines the groups table on a UUIDTable: a unique name, the default weight given to roles created
 * in the group, and creation and update times.
 */
package dev.sollenix.gradeway.database.models.group

import dev.sollenix.gradeway.constants.TableConstants
import java.time.Instant
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable
import org.jetbrains.exposed.v1.javatime.timestamp

object GroupsTable : UUIDTable(TableConstants.GROUPS_TABLE_NAME) {
    val name: Column<String> = varchar("name", 64).uniqueIndex()
    val defaultWeight: Column<Int> = integer("default_weight")
    /**
     * Filled with the current instant when a row is inserted without one; services may set them.
     */
    val createdAt: Column<Instant> = timestamp("created_at").clientDefault { Instant.now() }
    val updatedAt: Column<Instant> = timestamp("updated_at").clientDefault { Instant.now() }
}
