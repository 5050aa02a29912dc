/*
 * Priority levels whose ordinals rise in declaration order, from LOWEST to MONITOR.
 */
package dev.sollenix.gradeway.event

enum class EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR,
}
