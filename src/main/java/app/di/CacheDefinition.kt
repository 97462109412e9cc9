package app.di

import app.camerasettings.plans.ServiceHolder
import parameters.AndroidParams
import injection.ScopeDefinition

object CacheDefinition: (ScopeDefinition, AndroidParams) -> ServiceHolder {
    /**
     * Builds the ServiceHolder from one dependency that the scope resolves by type.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): ServiceHolder =
        ServiceHolder(scope.get())
}
