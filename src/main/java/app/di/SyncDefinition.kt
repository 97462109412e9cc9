/*
 * Koin factory that builds a SubscriptionRepository, with Koin resolving each of its three
 * constructor arguments from the scope by type.
 */
package app.di

import app.camerasettings.plans.SubscriptionRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SyncDefinition: (Scope, ParametersHolder) -> SubscriptionRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): SubscriptionRepository =
        SubscriptionRepository(scope.get(), scope.get(), scope.get())
}
