/*
 * Koin factory that builds a FamilyCompanionRepository from one dependency resolved by type and
 * three DAOs taken from AppDatabase.
 */
package app.di

import app.repository.FamilyCompanionRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FamilyRoleDefinition: (Scope, ParametersHolder) -> FamilyCompanionRepository {
    /**
     * The three DAOs are passed by position, in the same order as the constructor's parameters.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): FamilyCompanionRepository =
        FamilyCompanionRepository(
            scope.get(),
            scope.get<AppDatabase>().selectedFamilyRoleDao(),
            scope.get<AppDatabase>().userSavedPhraseDao(),
            scope.get<AppDatabase>().userInspiringPhraseDao()
        )
}
