/*
 * Identifies an audited aggregate by a type string and one or two UUIDs, and the companion
 * factories fix the type string for each kind. Single-keyed kinds leave secondaryId null. Edge and
 * grant kinds put the owner (player, role, group, template or child role) in id and the other side
 * in secondaryId. Because this is a data class, two targets are equal only when type, id and
 * secondaryId all match, so one role's grants of two permissions differ only by secondaryId. The
 * overridden type property is what fulfils Typed.
 */
package dev.sollenix.gradeway.audit

import dev.sollenix.gradeway.utilities.Typed

import java.util.UUID

/**
 * The audited aggregate a snapshot describes. A composite key (role-parent edge, grant,
 * assignment) carries both halves in `id`/`secondaryId`.
 */
data class Target(
    override val type: String,
    val id: UUID,
    val secondaryId: UUID? = null,
) : Typed {
    /**
     * Each factory hardcodes a lowercase snake_case type string. playerAttribute, roleAttribute
     * and trackStage take only the attribute or stage id and carry no owner id, so
     * roleAttribute(a) yields Target(type = "role_attribute", id = a, secondaryId = null).
     * roleParent puts the child in id and the parent in secondaryId, so reversing its two
     * arguments gives an unequal Target unless both ids are the same.
     */
    companion object {
        /**
         * Builds a [Target] for a single-keyed group
         *
         * @param groupId The `UUID` of the group
         * @return The [Target] built
         */
        fun group(groupId: UUID): Target = Target(type = "group", id = groupId)

        /**
         * Builds a [Target] for a group's permission grant
         *
         * @param groupId The `UUID` of the group
         * @param permissionId The `UUID` of the permission
         * @return The [Target] built
         */
        fun groupPermission(groupId: UUID, permissionId: UUID): Target =
            Target(
                type = "group_permission",
                id = groupId,
                secondaryId = permissionId,
            )

        /**
         * Builds a [Target] for a group's permission template grant
         *
         * @param groupId The `UUID` of the group
         * @param templateId The `UUID` of the template
         * @return The [Target] built
         */
        fun groupPermissionTemplate(groupId: UUID, templateId: UUID): Target =
            Target(
                type = "group_permission_template",
                id = groupId,
                secondaryId = templateId,
            )

        /**
         * Builds a [Target] for a single-keyed permission
         *
         * @param permissionId The `UUID` of the permission
         * @return The [Target] built
         */
        fun permission(permissionId: UUID): Target =
            Target(
                type = "permission",
                id = permissionId,
            )

        /**
         * Builds a [Target] for a single-keyed permission template
         *
         * @param templateId The `UUID` of the template
         * @return The [Target] built
         */
        fun permissionTemplate(templateId: UUID): Target =
            Target(
                type = "permission_template",
                id = templateId,
            )

        /**
         * Builds a [Target] for a template's permission
         *
         * @param templateId The `UUID` of the template
         * @param permissionId The `UUID` of the permission
         * @return The [Target] built
         */
        fun permissionTemplatePermission(templateId: UUID, permissionId: UUID): Target =
            Target(
                type = "permission_template_permission",
                id = templateId,
                secondaryId = permissionId,
            )

        /**
         * Builds a [Target] for a single-keyed player
         *
         * @param playerId The `UUID` of the player
         * @return The [Target] built
         */
        fun player(playerId: UUID): Target = Target(type = "player", id = playerId)

        /**
         * Builds a [Target] for a player's role assignment (grant)
         *
         * @param playerId The `UUID` of the player
         * @param roleId The `UUID` of the role
         * @return The [Target] built
         */
        fun playerRole(playerId: UUID, roleId: UUID): Target =
            Target(
                type = "player_role",
                id = playerId,
                secondaryId = roleId,
            )

        /**
         * Builds a [Target] for a single-keyed attribute
         *
         * @param attributeId The `UUID` of the attribute
         * @return The [Target] built
         */
        fun playerAttribute(attributeId: UUID): Target =
            Target(
                type = "player_attribute",
                id = attributeId,
            )

        /**
         * Builds a [Target] for a player's permission grant
         *
         * @param playerId The `UUID` of the player
         * @param permissionId The `UUID` of the permission
         * @return The [Target] built
         */
        fun playerPermission(playerId: UUID, permissionId: UUID): Target =
            Target(
                type = "player_permission",
                id = playerId,
                secondaryId = permissionId,
            )

        /**
         * Builds a [Target] for a player's permission template grant
         *
         * @param playerId The `UUID` of the player
         * @param templateId The `UUID` of the template
         * @return The [Target] built
         */
        fun playerPermissionTemplate(playerId: UUID, templateId: UUID): Target =
            Target(
                type = "player_permission_template",
                id = playerId,
                secondaryId = templateId,
            )

        /**
         * Builds a [Target] for a single-keyed role
         *
         * @param roleId The `UUID` of the role
         * @return The [Target] built
         */
        fun role(roleId: UUID): Target = Target(type = "role", id = roleId)

        /**
         * Builds a [Target] for a role's group association
         *
         * @param roleId The `UUID` of the role
         * @param groupId The `UUID` of the group
         * @return The [Target] built
         */
        fun roleGroup(roleId: UUID, groupId: UUID): Target =
            Target(
                type = "role_group",
                id = roleId,
                secondaryId = groupId,
            )

        /**
         * Builds a [Target] for a role's parent edge
         *
         * @param childId The `UUID` of the child role
         * @param parentId The `UUID` of the parent role
         * @return The [Target] built
         */
        fun roleParent(childId: UUID, parentId: UUID): Target =
            Target(
                type = "role_parent",
                id = childId,
                secondaryId = parentId,
            )

        /**
         * Builds a [Target] for a single-keyed attribute
         *
         * @param attributeId The `UUID` of the attribute
         * @return The [Target] built
         */
        fun roleAttribute(attributeId: UUID): Target =
            Target(
                type = "role_attribute",
                id = attributeId,
            )

        /**
         * Builds a [Target] for a role's permission grant
         *
         * @param roleId The `UUID` of the role
         * @param permissionId The `UUID` of the permission
         * @return The [Target] built
         */
        fun rolePermission(roleId: UUID, permissionId: UUID): Target =
            Target(
                type = "role_permission",
                id = roleId,
                secondaryId = permissionId,
            )

        /**
         * Builds a [Target] for a role's permission template grant
         *
         * @param roleId The `UUID` of the role
         * @param templateId The `UUID` of the template
         * @return The [Target] built
         */
        fun rolePermissionTemplate(roleId: UUID, templateId: UUID): Target =
            Target(
                type = "role_permission_template",
                id = roleId,
                secondaryId = templateId,
            )

        /**
         * Builds a [Target] for a single-keyed track
         *
         * @param trackId The `UUID` of the track
         * @return The [Target] built
         */
        fun track(trackId: UUID): Target = Target(type = "track", id = trackId)

        /**
         * Builds a [Target] for a track stage
         *
         * @param stageId The `UUID` of the stage
         * @return The [Target] built
         */
        fun trackStage(stageId: UUID): Target =
            Target(
                type = "track_stage",
                id = stageId,
            )
    }
}
