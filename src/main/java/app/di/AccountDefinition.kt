/*
 * Koin factory that builds a CameraVersionCache, with its one constructor argument resolved from
 * the scope by type.
 */
package app.di

import app.repository.CameraVersionCache
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AccountDefinition: (Scope, ParametersHolder) -> CameraVersionCache {
    override fun invoke(scope: Scope, params: ParametersHolder): CameraVersionCache =
        CameraVersionCache(scope.get())
}
