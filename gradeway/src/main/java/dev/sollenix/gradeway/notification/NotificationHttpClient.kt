/*
 * Sends JSON POST requests on behalf of notification drivers and reports any failure to the logger
 * instead of the caller. One HttpClient is built per instance and reused for every postJson call.
 * postJson returns as soon as the request is dispatched, and its completion callback logs either a
 * transport exception or a non-2xx status, tagged with name so the driver can be told apart.
 */
package dev.sollenix.gradeway.notification

import dev.sollenix.gradeway.platform.Logger
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/**
 * Shared HTTP-POST plumbing for notification drivers. Owns the
 * [HttpClient] so individual notifiers stay focused on payload assembly.
 *
 * The [postJson] response is asynchronous and not awaited — failures only
 * surface in the log via the supplied [Logger].
 */
internal class NotificationHttpClient(
  private val logger: Logger,
  private val name: String,
) {
  private val client: HttpClient = HttpClient.newBuilder()
    .connectTimeout(TIMEOUT)
    .build()

  fun postJson(url: String, body: String, headers: Map<String, String> = emptyMap()) {
    val request = HttpRequest.newBuilder(URI.create(url))
      .timeout(TIMEOUT)
      .header("Content-Type", "application/json")
      .apply { headers.forEach { (key, value) -> header(key, value) } }
      .POST(HttpRequest.BodyPublishers.ofString(body))
      .build()
    // The callback receives either a throwable or a response, never both; for example, a 404 with
    // a long error body logs the status and only the first 200 characters of that body.
    client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
      .whenComplete { response, throwable ->
      if (throwable != null) {
        logger.error("Failed to send $name notification: ${throwable.localizedMessage}")
      } else if (response.statusCode() !in SUCCESS_STATUS_CODES) {
        logger.error("Failed to send $name notification: Received status ${response.statusCode()} (${response.body().take(MAX_LOGGED_BODY_LENGTH)})")
      }
    }
  }

  private companion object {
    val TIMEOUT: Duration = Duration.ofSeconds(10)
    val SUCCESS_STATUS_CODES = 200..299
    const val MAX_LOGGED_BODY_LENGTH = 200
  }
}
