package app.di

import app.repository.FamilyCompanionRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object FamilyRoleDefinition: (ScopeDefinition, AndroidParams) -> FamilyCompanionRepository {
    /**
     * Three DAOs come from AppDatabase, one get<AppDatabase>() call each, after the first
     * scope-resolved dependency.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): FamilyCompanionRepository =
        FamilyCompanionRepository(
            scope.get(),
            scope.get<AppDatabase>().selectedFamilyRoleDao(),
            scope.get<AppDatabase>().userSavedPhraseDao(),
            scope.get<AppDatabase>().userInspiringPhraseDao()
        )
}
