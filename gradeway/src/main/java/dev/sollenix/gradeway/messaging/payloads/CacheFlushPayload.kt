package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tells receivers to flush their caches.
 */
@Serializable
@SerialName("cache_flush")
object CacheFlushPayload : MessagingPayload
