/*
 * Keeps Typed items by their type string, in registration order.
 */
package dev.sollenix.gradeway.registry

import dev.sollenix.gradeway.utilities.Typed

open class TypedRegistry<T : Typed> {
    private val byType = LinkedHashMap<String, T>()

    /**
     * The registered items in the order they were first registered.
     */
    val items: Collection<T>
        get() = byType.values

    /**
     * An item with a type already registered replaces the earlier one and keeps its place.
     */
    fun register(item: T) {
        byType[item.type] = item
    }

    /**
     * Returns null when no item has exactly this type.
     */
    fun find(type: String): T? = byType[type]
}
