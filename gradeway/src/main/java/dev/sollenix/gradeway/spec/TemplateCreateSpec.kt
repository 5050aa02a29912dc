/*
 * Carries a template's name and its assignment target, which starts as ALL unless changed.
 */
package dev.sollenix.gradeway.spec

import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity

class TemplateCreateSpec(var name: String) {
    var assignedTo: PermissionTemplateEntity.AssignedTo = PermissionTemplateEntity.AssignedTo.ALL
}
