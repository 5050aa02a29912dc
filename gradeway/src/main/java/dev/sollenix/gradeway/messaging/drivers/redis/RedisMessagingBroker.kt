/*
 * Carries messages over Redis pub/sub. Publishing borrows a connection from a jedis pool; each
 * subscription holds one connection on its own daemon thread until the broker is closed.
 */
package dev.sollenix.gradeway.messaging.drivers.redis

import dev.sollenix.gradeway.messaging.MessagingBroker
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import redis.clients.jedis.BinaryJedisPubSub
import redis.clients.jedis.JedisPooled

class RedisMessagingBroker(uri: URI) : MessagingBroker {
    private val jedis = JedisPooled(uri)
    private val subscriptions = CopyOnWriteArrayList<BinaryJedisPubSub>()

    override fun publish(channel: String, data: ByteArray) {
        jedis.publish(channel.toByteArray(Charsets.UTF_8), data)
    }

    /**
     * Returns once Redis has confirmed the subscription (or after five seconds), so a message
     * published right after enable is not missed.
     */
    override fun subscribe(channel: String, listener: (ByteArray) -> Unit) {
        val subscribed = CountDownLatch(1)
        val pubSub = object : BinaryJedisPubSub() {
            override fun onSubscribe(channel: ByteArray, subscribedChannels: Int) = subscribed.countDown()
            override fun onMessage(channel: ByteArray, message: ByteArray) = listener(message)
        }
        subscriptions += pubSub
        Thread({
            runCatching { jedis.subscribe(pubSub, channel.toByteArray(Charsets.UTF_8)) }
        }, "gradeway-redis-$channel").apply { isDaemon = true }.start()
        subscribed.await(5, TimeUnit.SECONDS)
    }

    override fun close() {
        subscriptions.forEach { runCatching { if (it.isSubscribed) it.unsubscribe() } }
        jedis.close()
    }
}
