package app.di

import app.repository.CameraVersionCache
import parameters.AndroidParams
import injection.ScopeDefinition

/**
 * Builds a CameraVersionCache from one dependency that the scope resolves.
 */
object AccountDefinition: (ScopeDefinition, AndroidParams) -> CameraVersionCache {
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): CameraVersionCache =
        CameraVersionCache(scope.get())
}
