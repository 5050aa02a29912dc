/*
 * Implements a zero-argument function type so a holder can resolve the LogService on demand; every
 * call repeats the lookup, passing the stored qualifier and parameter factory through unchanged.
 */
package dev.sollenix.gradeway

import dev.sollenix.gradeway.services.LogService
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [LogService] from the receiver's own scope, or from the root scope
 * when the receiver has no scope of its own.
 */
@OptIn(KoinInternalApi::class)
class LogServiceProvider(
    val receiver: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?,
) : () -> LogService {

    override fun invoke(): LogService {
        // The is-check smart-casts receiver so its scope can be read, and it runs on every
        // invocation rather than once at construction.
        return if (receiver is KoinScopeComponent) {
            receiver.scope.get(LogService::class, qualifier, parameters)
        } else {
            receiver.getKoin().scopeRegistry.rootScope.get(LogService::class, qualifier, parameters)
        }
    }
}
