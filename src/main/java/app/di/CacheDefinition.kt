/*
 * Koin factory that builds a ServiceHolder, with Koin resolving its single constructor argument
 * from the scope by type.
 */
package app.di

import app.camerasettings.plans.ServiceHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CacheDefinition: (Scope, ParametersHolder) -> ServiceHolder {
    override fun invoke(scope: Scope, params: ParametersHolder): ServiceHolder =
        ServiceHolder(scope.get())
}
