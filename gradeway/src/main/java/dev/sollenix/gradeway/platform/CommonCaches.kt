/*
 * The default Caches; the caches themselves are filled in a later step.
 */
package dev.sollenix.gradeway.platform

import dev.sollenix.gradeway.CommonGradeway

public class CommonCaches(private val gradeway: CommonGradeway<*>) : Caches {
    override fun invalidateAll() {
        TODO("Step 5")
    }
}
