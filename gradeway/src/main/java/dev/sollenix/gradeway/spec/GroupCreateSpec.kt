/*
 * Holds a group's name and a default weight, preset to -1, for creation.
 */
package dev.sollenix.gradeway.spec

class GroupCreateSpec(var name: String) {
    var defaultWeight: Int = -1
}
