/*
 * Formats instants for messages, always in UTC so every server shows the same text.
 */
package dev.sollenix.gradeway.extensions

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private val UTC_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC)

/** This instant as `yyyy-MM-dd HH:mm:ss UTC`. */
fun Instant.formatUTC(): String = UTC_FORMATTER.format(this)
