/*
 * Declares scheduling of callbacks once after a delay, repeatedly, or immediately; only the first
 * two return a cancelable Task.
 */
package dev.sollenix.gradeway.platform

import java.util.concurrent.TimeUnit

interface Scheduler {

	interface Task {
		fun cancel(): Boolean
	}

	fun runTaskLater(delay: Long = 1L, unit: TimeUnit = TimeUnit.MILLISECONDS, task: () -> Unit): Task
	/**
	 * Defaults differ in unit: the first run waits milliseconds, while repeats are spaced in
	 * seconds.
	 */
	fun runTaskTimer(delay: Long = 1L, delayUnit: TimeUnit = TimeUnit.MILLISECONDS, interval: Long = 1L, intervalUnit: TimeUnit = TimeUnit.SECONDS, task: () -> Unit): Task
	fun runTask(task: () -> Unit)
}
