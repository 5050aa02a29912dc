/*
 * Wraps lookup of the KnownPermissionsManager in a callable object, so resolution is deferred
 * until invoke runs and is redone on each call with the same qualifier and parameter factory.
 */
package dev.sollenix.gradeway

import dev.sollenix.gradeway.managers.KnownPermissionsManager
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [KnownPermissionsManager] from the receiver's own scope, or from the root scope
 * when the receiver has no scope of its own.
 */
@OptIn(KoinInternalApi::class)
class KnownPermissionsManagerProvider(
    val receiver: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?,
) : () -> KnownPermissionsManager {

    override fun invoke(): KnownPermissionsManager {
        return if (receiver is KoinScopeComponent) {
            receiver.scope.get(KnownPermissionsManager::class, qualifier, parameters)
        } else {
            // Plain components reach the root scope through the Koin instance's scope registry,
            // which is internal API and the reason for the opt-in annotation on the class.
            receiver.getKoin().scopeRegistry.rootScope.get(KnownPermissionsManager::class, qualifier, parameters)
        }
    }
}
