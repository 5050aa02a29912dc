/*
 * Carries a role's name, a weight preset to -1, and a default flag.
 */
package dev.sollenix.gradeway.spec

class RoleCreateSpec(var name: String) {
    var weight: Int = -1
    var isDefault: Boolean = false
}
