/*
 * Sorts permission holders alphabetically by lowercased name, so "admin" sorts before "Builder"
 * even though uppercase comes first in raw ordering.
 */
package dev.sollenix.gradeway.services

import dev.sollenix.gradeway.services.permission.PermissionInspectionService

public class RoleHolderNameComparator : Comparator<PermissionInspectionService.PermissionHolder> {
    override fun compare(
        a: PermissionInspectionService.PermissionHolder,
        b: PermissionInspectionService.PermissionHolder
    ): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
