/*
 * Defines the roles table on a UUIDTable: a unique name, a weight that orders roles (highest
 * first), whether new players get the role by default, and creation and update times.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.constants.TableConstants
import java.time.Instant
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable
import org.jetbrains.exposed.v1.javatime.timestamp

object RolesTable : UUIDTable(TableConstants.ROLES_TABLE_NAME) {
    val name: Column<String> = varchar("name", 64).uniqueIndex()
    val weight: Column<Int> = integer("weight")
    val isDefault: Column<Boolean> = bool("is_default").default(false)
    val createdAt: Column<Instant> = timestamp("created_at").clientDefault { Instant.now() }
    val updatedAt: Column<Instant> = timestamp("updated_at").clientDefault { Instant.now() }
}
