/*
 * Converts durations to server ticks (20 per second) for the Bukkit and Folia schedulers.
 */
package dev.sollenix.gradeway.bukkit.extensions

import java.util.concurrent.TimeUnit

private const val MILLIS_PER_TICK = 50L

/**
 * This duration in [unit] as ticks, rounded up and at least 1: Folia rejects delays and periods
 * of 0 ticks, and a task should never run earlier than asked.
 */
fun Long.toTicks(unit: TimeUnit): Long {
    val millis = unit.toMillis(this)
    val ticks = millis / MILLIS_PER_TICK + if (millis % MILLIS_PER_TICK > 0) 1 else 0
    return ticks.coerceAtLeast(1)
}
