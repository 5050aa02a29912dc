/*
 * Defines the permission node table on a UUIDTable: the node string, unique, and the node type
 * stored by its enum name, plus creation and update times.
 */
package dev.sollenix.gradeway.database.models.permission

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import java.time.Instant
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable
import org.jetbrains.exposed.v1.javatime.timestamp

object PermissionsTable : UUIDTable(TableConstants.PERMISSIONS_TABLE_NAME) {
    /**
     * The node string; each node is stored once and looked up by this value.
     */
    val value: Column<String> = varchar("value", 255).uniqueIndex()
    val type: Column<PermissionEntity.Type> = enumerationByName("type", 32, PermissionEntity.Type::class)
    val createdAt: Column<Instant> = timestamp("created_at").clientDefault { Instant.now() }
    val updatedAt: Column<Instant> = timestamp("updated_at").clientDefault { Instant.now() }
}
