/*
 * Koin factory that builds a FeatureLabDataRepository from two dependencies Koin resolves by type
 * and the feature-lab DAO from AppDatabase.
 */
package app.di

import app.repository.FeatureLabDataRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FeatureLabDefinition: (Scope, ParametersHolder) -> FeatureLabDataRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): FeatureLabDataRepository =
        FeatureLabDataRepository(scope.get(), scope.get(), scope.get<AppDatabase>().featureLabDao())
}
