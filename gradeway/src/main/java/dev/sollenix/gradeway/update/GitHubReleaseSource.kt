/*
 * Fetches the repository's latest release from the GitHub REST API asynchronously and turns it
 * into an UpdateManager.Release. Each fetchLatest call sends one GET over a shared client.
 * Transport errors, non-2xx statuses and parse failures all end up on the Left side of an Either,
 * so the returned future itself completes normally. parseRelease reads only the tag_name field and
 * hands it to SemVer.parse.
 */
package dev.sollenix.gradeway.update

import arrow.core.Either
import arrow.core.raise.either
import arrow.core.raise.ensure
import dev.sollenix.gradeway.managers.UpdateManager
import dev.sollenix.gradeway.utilities.SemVer
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * [ReleaseSource] backed by the GitHub Releases REST API.
 */
class GitHubReleaseSource(
    repository: String,
    private val userAgent: String,
) : ReleaseSource {

    /**
     * The repository string is inserted unescaped, so "owner/name" yields
     * /repos/owner/name/releases/latest.
     */
    private val uri: URI = URI.create("https://api.github.com/repos/$repository/releases/latest")

    private val client: HttpClient = HttpClient.newBuilder()
        .connectTimeout(TIMEOUT)
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build()

    override fun fetchLatest(): CompletableFuture<Either<Throwable, UpdateManager.Release>> {
        val request = HttpRequest.newBuilder(uri)
            .timeout(TIMEOUT)
            .header("Accept", "application/vnd.github+json")
            .header("User-Agent", userAgent)
            .GET()
            .build()

        // handle runs on both success and failure, so response is null when throwable is set, and
        // raising first keeps the later steps from touching it.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).handle { response, throwable ->
            either {
                // Failures may arrive wrapped in a CompletionException, and unwrapping exposes the
                // underlying error.
                if (throwable != null) raise(if (throwable is CompletionException) throwable.cause ?: throwable else throwable)
                ensure(response.statusCode() in SUCCESS_STATUS_CODES) {
                    IllegalStateException("GitHub responded with status ${response.statusCode()}")
                }
                parseRelease(response.body()).bind()
            }
        }
    }

    companion object {
        private val TIMEOUT: Duration = Duration.ofSeconds(10)
        private val SUCCESS_STATUS_CODES = 200..299

        private val JSON = Json { ignoreUnknownKeys = true }

        /**
         * Either.catch turns a non-object body, a missing tag_name (getValue throws) or an
         * unparsable version into Left.
         */
        fun parseRelease(body: String): Either<Throwable, UpdateManager.Release> = Either.catch {
            val payload = JSON.parseToJsonElement(body).jsonObject
            val tag = payload.getValue("tag_name").jsonPrimitive.content
            UpdateManager.Release(SemVer.parse(tag))
        }
    }
}
