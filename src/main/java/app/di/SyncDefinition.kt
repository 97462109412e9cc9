package app.di

import app.camerasettings.plans.SubscriptionRepository
import parameters.AndroidParams
import injection.ScopeDefinition

object SyncDefinition: (ScopeDefinition, AndroidParams) -> SubscriptionRepository {
    /**
     * Each get() resolves the type of the constructor parameter at its own position.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): SubscriptionRepository =
        SubscriptionRepository(scope.get(), scope.get(), scope.get())
}
