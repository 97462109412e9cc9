package app.di

import app.repository.FeatureLabDataRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object FeatureLabDefinition: (ScopeDefinition, AndroidParams) -> FeatureLabDataRepository {
    /**
     * Two scope-resolved dependencies come first. The feature lab DAO from AppDatabase comes last.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): FeatureLabDataRepository =
        FeatureLabDataRepository(scope.get(), scope.get(), scope.get<AppDatabase>().featureLabDao())
}
