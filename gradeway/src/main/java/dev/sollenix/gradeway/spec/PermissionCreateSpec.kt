/*
 * Pairs a permission value string with its PermissionEntity type for creation.
 */
package dev.sollenix.gradeway.spec

import dev.sollenix.gradeway.entity.permission.PermissionEntity

class PermissionCreateSpec(
    var value: String,
    var type: PermissionEntity.Type,
)
