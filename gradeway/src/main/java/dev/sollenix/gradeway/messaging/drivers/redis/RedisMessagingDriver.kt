/*
 * The built-in messaging driver, id "redis": Redis pub/sub through jedis, at the URL in the
 * environment variable GRADEWAY_MESSAGING_REDIS_URL (redis://<host>:<port>).
 */
package dev.sollenix.gradeway.messaging.drivers.redis

import dev.sollenix.gradeway.driver.Driver
import dev.sollenix.gradeway.driver.adapters.MessagingAdapter
import dev.sollenix.gradeway.messaging.MessagingBroker
import dev.sollenix.gradeway.platform.Environment
import java.net.URI

class RedisMessagingDriver : Driver(), MessagingAdapter {
    /** Throws when the URL is missing, so messaging fails to start instead of running unconnected. */
    override fun createMessagingBroker(environment: Environment): MessagingBroker =
        RedisMessagingBroker(URI(environment.stringRequired(ENV_URL)))

    companion object {
        const val ID = "redis"
        const val ENV_URL = "GRADEWAY_MESSAGING_REDIS_URL"
    }
}
