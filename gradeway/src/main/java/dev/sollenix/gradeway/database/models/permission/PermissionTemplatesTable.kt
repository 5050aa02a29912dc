/*
 * Defines the permission template table on a UUIDTable: a unique name, the kind of subject the
 * template may be assigned to (stored by enum name), and creation and update times.
 */
package dev.sollenix.gradeway.database.models.permission

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import java.time.Instant
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable
import org.jetbrains.exposed.v1.javatime.timestamp

object PermissionTemplatesTable : UUIDTable(TableConstants.PERMISSION_TEMPLATES_TABLE_NAME) {
    val name: Column<String> = varchar("name", 64).uniqueIndex()
    val assignedTo: Column<PermissionTemplateEntity.AssignedTo> =
        enumerationByName("assigned_to", 16, PermissionTemplateEntity.AssignedTo::class)
    val createdAt: Column<Instant> = timestamp("created_at").clientDefault { Instant.now() }
    val updatedAt: Column<Instant> = timestamp("updated_at").clientDefault { Instant.now() }
}
