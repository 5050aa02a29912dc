/*
 * The SuggestionIndex read from the database: one snapshot of every player, role, group,
 * permission node and template name, loaded on initialize (enable) or, after clear, on the next
 * read, so an invalidated index refills itself with current names.
 */
package dev.sollenix.gradeway.platform

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.database.models.group.GroupsTable
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import dev.sollenix.gradeway.database.models.player.PlayersTable
import dev.sollenix.gradeway.database.models.role.RolesTable
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.dao.id.java.UUIDTable
import org.jetbrains.exposed.v1.jdbc.selectAll
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Every getter goes through current(), so a read after clear() runs the five queries again before
 * it answers. Reading players and then roles can see two different loads if clear() runs between
 * the two reads.
 */
public class CommonSuggestionIndex(private val gradeway: CommonGradeway<*>) : SuggestionIndex {
    private class Snapshot(
        val players: Map<UUID, String>,
        val roles: Map<UUID, String>,
        val groups: Map<UUID, String>,
        val permissions: Map<UUID, String>,
        val permissionTemplates: Map<UUID, String>,
    )

    /**
     * Volatile so that a snapshot stored by load() on one thread is seen by getters on other
     * threads. Null means the index is not yet loaded or has been cleared. Two threads reading at
     * that moment can each run load(), and the snapshot kept is the one stored last.
     */
    @Volatile
    private var snapshot: Snapshot? = null

    override val players: Map<UUID, String> get() = current().players
    override val roles: Map<UUID, String> get() = current().roles
    override val groups: Map<UUID, String> get() = current().groups
    override val permissions: Map<UUID, String> get() = current().permissions
    override val permissionTemplates: Map<UUID, String> get() = current().permissionTemplates

    override fun initialize() {
        load()
    }

    override fun clear() {
        snapshot = null
    }

    private fun current(): Snapshot = snapshot ?: load()

    /**
     * All five queries run in one transaction, and also stores the result, so initialize() fills
     * the cache that current() then returns.
     */
    private fun load(): Snapshot =
        transaction(gradeway.database) {
            Snapshot(
                names(PlayersTable, PlayersTable.name),
                names(RolesTable, RolesTable.name),
                names(GroupsTable, GroupsTable.name),
                names(PermissionsTable, PermissionsTable.value),
                names(PermissionTemplatesTable, PermissionTemplatesTable.name),
            )
        }.also { snapshot = it }

    /**
     * Keys come from the table's id column and values from the given column. For permissions that
     * column is value, not a name.
     */
    private fun names(table: UUIDTable, name: Column<String>): Map<UUID, String> =
        table.selectAll().associate { it[table.id].value to it[name] }
}
