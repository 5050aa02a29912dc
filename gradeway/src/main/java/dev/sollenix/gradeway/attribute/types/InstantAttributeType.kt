/*
 * Attribute type "instant": a point in time, ISO-8601 such as 2024-01-01T00:00:00Z.
 */
package dev.sollenix.gradeway.attribute.types

import dev.sollenix.gradeway.attribute.AttributeType
import java.time.Instant

object InstantAttributeType : AttributeType<Instant>("instant", Instant::class, Instant::parse)
