/*
 * Lists lowercase target names for sync messages: single entities such as player or role, and
 * links named owner first, then the linked item.
 */
package dev.sollenix.gradeway.constants

/** Message target constants. */
object TargetConstants {
    const val PLAYER = "player"
    /**
     * For example, a role assigned to a player is "player_role".
     */
    const val PLAYER_ROLE = "player_role"
    const val PLAYER_PERMISSION = "player_permission"
    const val PLAYER_ATTRIBUTE = "player_attribute"
    const val ROLE = "role"
    const val ROLE_PERMISSION = "role_permission"
    const val ROLE_ATTRIBUTE = "role_attribute"
    /**
     * Role-to-role link, separate from role_group below.
     */
    const val ROLE_PARENT = "role_parent"
    const val ROLE_GROUP = "role_group"
    const val GROUP = "group"
    const val GROUP_PERMISSION = "group_permission"
    const val TRACK = "track"
    const val TRACK_STAGE = "track_stage"
    const val PERMISSION = "permission"
    const val PERMISSION_TEMPLATE = "permission_template"
    /**
     * Three parts: a permission inside a permission template.
     */
    const val PERMISSION_TEMPLATE_PERMISSION = "permission_template_permission"
    /**
     * Template assignments exist for players, roles and groups.
     */
    const val PLAYER_PERMISSION_TEMPLATE = "player_permission_template"
    const val ROLE_PERMISSION_TEMPLATE = "role_permission_template"
    const val GROUP_PERMISSION_TEMPLATE = "group_permission_template"
}
