/*
 * Builds, for one permission string, the list of paths through which roles, groups and templates
 * grant it. Each collect call appends its own GrantSource to the path it is given. collectRole
 * then goes on into the role's groups and parent roles, and every matching permission becomes a
 * grant. All calls on one instance add to the same list, which result reads.
 */
package dev.sollenix.gradeway.internal

import dev.sollenix.gradeway.Gradeway
import dev.sollenix.gradeway.entity.SharedPermissionEntity
import dev.sollenix.gradeway.entity.SharedPermissionTemplateEntity
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.reference.PermissionReference
import dev.sollenix.gradeway.reference.PermissionTemplateReference
import dev.sollenix.gradeway.services.permission.PermissionInspectionService
import java.util.UUID

/**
 * Collects the provenance of every permission grant matching a single permission in one shared
 * walk over own permissions, templates, groups and role ancestry. At most [MAX_GRANTS] grants are
 * collected; [result] removes duplicate paths and orders the grants by path length.
 */
internal class PermissionGrantCollector(
    private val permission: String,
    private val gradeway: Gradeway<*>,
) {

    /**
     * Shared by every collect call on this instance; only add appends to it.
     */
    private val grants = mutableListOf<PermissionInspectionService.PermissionGrant>()

    /**
     * The key pairs the ordered source ids with the permission id, so the same permission reached
     * twice through identical sources counts once. sortedBy is stable, so paths of equal length
     * keep discovery order, e.g. [Role A] before [Role A, Group G].
     */
    fun result(): List<PermissionInspectionService.PermissionGrant> = grants
        .distinctBy { it.path.map { source -> source.id } to it.permission.id.value }
        .sortedBy { it.path.size }

    fun collectOwn(
        path: List<PermissionInspectionService.GrantSource>,
        entity: PermissionReference<out SharedPermissionEntity>,
    ) {
        // Disabled own permissions are dropped here, while template permissions at
        // collectTemplates are not filtered by isEnabled.
        entity.permissions
            .filter { it.isEnabled }
            .map { it.permission }
            .filter { it.validatePermission(permission) }
            .forEach { add(path, it) }
    }

    fun collectTemplates(
        path: List<PermissionInspectionService.GrantSource>,
        entity: PermissionTemplateReference<out SharedPermissionTemplateEntity>,
    ) {
        entity.permissionTemplates.forEach { link ->
            val template = link.permissionTemplate
            // Adding to the list builds a new one, so sibling templates and branches never see
            // each other's sources.
            val templatePath = path + PermissionInspectionService.GrantSource.Template(
                id = template.id.value,
                name = template.name,
            )
            template.permissions
                .map { it.permission }
                .filter { it.validatePermission(permission) }
                .forEach { add(templatePath, it) }
        }
    }

    fun collectGroup(path: List<PermissionInspectionService.GrantSource>, group: GroupEntity) {
        val groupPath = path + PermissionInspectionService.GrantSource.Group(
            id = group.id.value,
            name = group.name,
        )
        collectOwn(groupPath, group)
        collectTemplates(groupPath, group)
    }

    fun collectRole(
        path: List<PermissionInspectionService.GrantSource>,
        role: RoleEntity,
        ancestors: Set<UUID>,
    ) {
        val roleId = role.id.value
        // ancestors holds only the ids on the current chain, so a cycle A→B→A stops at the second
        // A. A role reached through two different parents is still walked twice.
        if (roleId in ancestors || grants.size >= MAX_GRANTS) return
        // Skip roles that do not effectively grant the permission at all.
        if (!gradeway.permissions.hasEffectiveRolePermission(roleId, permission)) return

        val rolePath = path + PermissionInspectionService.GrantSource.Role(
            id = roleId,
            name = role.name,
        )
        collectOwn(rolePath, role)
        collectTemplates(rolePath, role)
        role.groups.forEach { collectGroup(rolePath, it.group) }
        // ancestors + roleId makes a new set for each branch, leaving the caller's set unchanged.
        role.parents.forEach { collectRole(rolePath, it.parent, ancestors + roleId) }
    }

    private fun add(
        path: List<PermissionInspectionService.GrantSource>,
        permissionEntity: PermissionEntity,
    ) {
        // Checked per grant too, since one role's permissions and templates can push the list past
        // the cap after the check in collectRole.
        if (grants.size >= MAX_GRANTS) return
        grants += PermissionInspectionService.PermissionGrant(path, permissionEntity)
    }

    companion object {
        const val MAX_GRANTS = 50
    }
}
