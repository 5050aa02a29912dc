/*
 * Something that names its kind with a type string, such as an actor, an audit target, a
 * notification, an attribute type or a migration strategy. Registries look items up by it.
 */
package dev.sollenix.gradeway.utilities

interface Typed {
    val type: String
}
