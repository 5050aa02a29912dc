/*
 * Orders permission holders by name ignoring letter case, so "Alice" and "alice" compare as equal
 * and return 0.
 */
package dev.sollenix.gradeway.services

import dev.sollenix.gradeway.services.permission.PermissionInspectionService

public class PlayerHolderNameComparator : Comparator<PermissionInspectionService.PermissionHolder> {
    override fun compare(
        a: PermissionInspectionService.PermissionHolder,
        b: PermissionInspectionService.PermissionHolder
    ): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
