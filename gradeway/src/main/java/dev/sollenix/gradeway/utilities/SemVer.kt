/*
 * Represents a semantic version whose constructor rejects negative numbers and malformed
 * pre-release or build text, so every instance follows the same grammar that parse enforces.
 * Ordering compares major, minor and patch numerically, then the pre-release identifiers. Build
 * metadata is never consulted, so versions that differ only in build compare as 0, even though
 * data-class equality tells them apart.
 */
package dev.sollenix.gradeway.utilities

data class SemVer(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val build: String? = null,
    val preRelease: String? = null,
) : Comparable<SemVer> {

    init {
        require(major >= 0 && minor >= 0 && patch >= 0) { "Version components must be non-negative" }
        // Both checks use whole-string regex matches, so a pre-release such as "01" or one with an
        // empty identifier fails here just as it would in parse.
        require(preRelease == null || PRE_RELEASE.matches(preRelease)) { "Invalid pre-release: '$preRelease'" }
        require(build == null || BUILD.matches(build)) { "Invalid build metadata: '$build'" }
    }

    /**
     * A nonzero major, minor or patch difference decides the result; the pre-release comparison
     * runs only on a tie.
     */
    override fun compareTo(other: SemVer) =
        compareValuesBy(this, other, SemVer::major, SemVer::minor, SemVer::patch)
            .takeIf { it != 0 }
            ?: comparePreRelease(preRelease, other.preRelease)

    override fun toString() = buildString {
        append("$major.$minor.$patch")
        if (preRelease != null) append('-').append(preRelease)
        if (build != null) append('+').append(build)
    }

    companion object {

        fun parse(input: String): SemVer {
            // Surrounding whitespace and one leading 'v' are dropped, so " v1.2.3 " parses.
            // Optional groups that did not match yield empty strings, which are mapped to null
            // below.
            val groups = PATTERN.matchEntire(input.trim().removePrefix("v"))?.groupValues
                ?: throw IllegalArgumentException("Invalid semantic version: '$input'")

            return SemVer(
                major = groups[1].parseVersionPart(input),
                minor = groups[2].parseVersionPart(input),
                patch = groups[3].parseVersionPart(input),
                preRelease = groups[4].ifEmpty { null },
                build = groups[5].ifEmpty { null },
            )
        }

        // A version without a pre-release ranks above one that has it.
        private fun comparePreRelease(left: String?, right: String?) = when {
            // This also covers the case where both are null.
            left == right -> 0
            left == null -> 1
            right == null -> -1
            else -> {
                val leftIds = left.split('.')
                val rightIds = right.split('.')
                // Identifiers are compared pairwise up to the shorter list. If every pair ties,
                // the longer list ranks higher, e.g. alpha < alpha.1 because the sizes are 1 < 2.
                leftIds.zip(rightIds)
                    .firstNotNullOfOrNull { (l, r) -> compareIdentifier(l, r).takeIf { it != 0 } }
                    ?: leftIds.size.compareTo(rightIds.size)
            }
        }

        // Numeric identifiers compare numerically and rank below alphanumeric ones.
        private fun compareIdentifier(left: String, right: String) = when {
            // Digit-only identifiers are ranked by length, then by text. This equals numeric order
            // because the grammar forbids leading zeros, e.g. 9 < 10 since 1 < 2 in length, and it
            // cannot overflow on long digit runs.
            left.all { it in '0'..'9' } && right.all { it in '0'..'9' } ->
                compareValuesBy(left, right, String::length, { it })

            left.all { it in '0'..'9' } -> -1
            right.all { it in '0'..'9' } -> 1
            else -> left.compareTo(right)
        }

        /**
         * The regex accepts any number of digits, so a value beyond Int.MAX_VALUE makes
         * toIntOrNull return null and is reported as out of range.
         */
        private fun String.parseVersionPart(input: String) =
            toIntOrNull() ?: throw IllegalArgumentException("Version component '$this' out of range in '$input'")

        private const val NUMERIC = "0|[1-9]\\d*"
        private const val PRE_RELEASE_ID = "(?:$NUMERIC|\\d*[a-zA-Z-][0-9a-zA-Z-]*)"
        private const val BUILD_ID = "[0-9a-zA-Z-]+"

        private const val PRE_RELEASE_PATTERN = "$PRE_RELEASE_ID(?:\\.$PRE_RELEASE_ID)*"
        private const val BUILD_PATTERN = "$BUILD_ID(?:\\.$BUILD_ID)*"

        private val PRE_RELEASE = PRE_RELEASE_PATTERN.toRegex()
        private val BUILD = BUILD_PATTERN.toRegex()

        /**
         * Anchored at both ends. Groups 1–3 hold the numbers, 4 the pre-release and 5 the build,
         * matching the indices read in parse.
         */
        private val PATTERN =
            "^($NUMERIC)\\.($NUMERIC)\\.($NUMERIC)(?:-($PRE_RELEASE_PATTERN))?(?:\\+($BUILD_PATTERN))?$"
                .toRegex()
    }
}
