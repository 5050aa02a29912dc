/*
 * A typed attribute value under an Adventure key. It is stored as the type's name and the value
 * encoded by that type.
 */
package dev.sollenix.gradeway.attribute

import net.kyori.adventure.key.Key

data class Attribute<T>(val key: Key, val type: AttributeType<T>, val value: T)
