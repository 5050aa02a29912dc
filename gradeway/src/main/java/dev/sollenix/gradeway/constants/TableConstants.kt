/*
 * Names every database table Gradeway creates, one constant per Exposed table object. Link tables
 * are named owner first, then the linked item, like the target names in TargetConstants.
 */
package dev.sollenix.gradeway.constants

/** Database table name constants. */
object TableConstants {
    const val AUDIT_LOGS_TABLE_NAME = "gradeway_audit_logs"
    const val GROUPS_TABLE_NAME = "gradeway_groups"
    const val GROUP_PERMISSIONS_TABLE_NAME = "gradeway_group_permissions"
    const val GROUP_PERMISSION_TEMPLATES_TABLE_NAME = "gradeway_group_permission_templates"
    const val PERMISSIONS_TABLE_NAME = "gradeway_permissions"
    const val PERMISSION_TEMPLATES_TABLE_NAME = "gradeway_permission_templates"
    const val PERMISSION_TEMPLATE_PERMISSIONS_TABLE_NAME = "gradeway_permission_template_permissions"
    const val PLAYERS_TABLE_NAME = "gradeway_players"
    const val PLAYER_ROLES_TABLE_NAME = "gradeway_player_roles"
    const val PLAYER_ATTRIBUTES_TABLE_NAME = "gradeway_player_attributes"
    const val PLAYER_PERMISSIONS_TABLE_NAME = "gradeway_player_permissions"
    const val PLAYER_PERMISSION_TEMPLATES_TABLE_NAME = "gradeway_player_permission_templates"
    const val ROLES_TABLE_NAME = "gradeway_roles"
    const val ROLE_GROUPS_TABLE_NAME = "gradeway_role_groups"
    const val ROLE_PARENTS_TABLE_NAME = "gradeway_role_parents"
    const val ROLE_ATTRIBUTES_TABLE_NAME = "gradeway_role_attributes"
    const val ROLE_PERMISSIONS_TABLE_NAME = "gradeway_role_permissions"
    const val ROLE_PERMISSION_TEMPLATES_TABLE_NAME = "gradeway_role_permission_templates"
    const val TRACKS_TABLE_NAME = "gradeway_tracks"
    const val TRACK_STAGES_TABLE_NAME = "gradeway_track_stages"
}
