package dev.sollenix.gradeway

/**
 * Git and source-control metadata of the build. Values are compiled in as constants,
 * so this snapshot is fixed to the build it was compiled into.
 */
object GitMeta {
    /** Full commit hash. */
    const val COMMIT_HASH: String = "0895e6d85e48929e88741d2065fa19e2e30d1702"
    /** Short commit hash. */
    const val COMMIT_HASH_SHORT: String = "0895e6d"
    /** Branch name. */
    const val BRANCH: String = "main"
    /** Whether the working tree had uncommitted changes. */
    const val IS_DIRTY: Boolean = false
    /** Epoch-second timestamp of the commit. */
    const val COMMIT_TIMESTAMP: Long = 1794599344L
    /** Commit summary line. */
    const val COMMIT_MESSAGE: String = "feat: add release update checker"
    /** Author name of the commit. */
    const val COMMIT_AUTHOR: String = "Jane Doe"
    /** Number of commits. */
    const val COMMIT_COUNT: Int = 118
    /** URL of the remote. */
    const val REMOTE_URL: String = "git@git.example:example-dev/gradeway.git"
}
