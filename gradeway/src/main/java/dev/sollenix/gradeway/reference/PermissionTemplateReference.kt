/*
 * Declares the permission templates linked to a holder, typed by the link row type TReference.
 * Linking and unlinking go through PermissionService.
 */
package dev.sollenix.gradeway.reference

import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface PermissionTemplateReference<TReference : Any> {
    val permissionTemplates: SizedIterable<TReference>
}
