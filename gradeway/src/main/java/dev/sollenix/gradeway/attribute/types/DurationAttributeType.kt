/*
 * Attribute type "duration": a length of time, ISO-8601 such as PT1H30M.
 */
package dev.sollenix.gradeway.attribute.types

import dev.sollenix.gradeway.attribute.AttributeType
import java.time.Duration

object DurationAttributeType : AttributeType<Duration>("duration", Duration::class, Duration::parse)
