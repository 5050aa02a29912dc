/*
 * Defines the public entry point: service accessors typed by a platform configuration, plus static
 * lookups that find the registered instance in the global Koin context.
 */
package dev.sollenix.gradeway

import dev.sollenix.gradeway.configs.PlatformConfig
import dev.sollenix.gradeway.services.AttributeService
import dev.sollenix.gradeway.services.GroupService
import dev.sollenix.gradeway.services.LogService
import dev.sollenix.gradeway.services.PermissionService
import dev.sollenix.gradeway.services.PlayerService
import dev.sollenix.gradeway.services.RoleService
import dev.sollenix.gradeway.services.TrackService
import org.koin.mp.KoinPlatform

public interface Gradeway<TPlatformConfig : PlatformConfig> {
    public val defaultPlatformConfig: TPlatformConfig
    public val permissions: PermissionService
    public val attributes: AttributeService
    public val players: PlayerService
    public val groups: GroupService
    public val tracks: TrackService
    public val roles: RoleService
    public val logs: LogService

    public companion object {
        /**
         * Retrieves the Gradeway instance, or returns null if not available.
         */
        public fun getOrNull(): Gradeway<*>? {
            // Null comes back both before any global Koin context has started and when one runs
            // without a Gradeway definition, so this lookup never throws for either case.
            return KoinPlatform.getKoinOrNull()?.let {
                it.getOrNull<Gradeway<*>>()
            }
        }

        /**
         * Retrieves the Gradeway instance.
         * @throws IllegalStateException if the API is not initialized.
         */
        public fun getOrThrow(): Gradeway<*> {
            // Both null causes collapse into one IllegalStateException, whose message names either
            // possibility because getOrNull cannot tell them apart.
            return checkNotNull(getOrNull()) { "The global Koin scope or the Gradeway instance was not initialized yet." }
        }
    }
}
