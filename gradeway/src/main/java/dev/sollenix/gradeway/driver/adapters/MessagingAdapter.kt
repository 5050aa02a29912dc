package dev.sollenix.gradeway.driver.adapters

import dev.sollenix.gradeway.messaging.MessagingBroker
import dev.sollenix.gradeway.platform.Environment

/**
 * A Messaging Adapter for creating [MessagingBroker] instances from [Environment]s.
 */
interface MessagingAdapter {

    /**
     * Builds the broker from the settings carried by the given environment.
     */
    fun createMessagingBroker(environment: Environment): MessagingBroker

}
