package app.di

import app.repository.ParsePrimaryInstallationRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object InstallationDefinition: (ScopeDefinition, AndroidParams) -> ParsePrimaryInstallationRepository {
    /**
     * Uses the installation DAO from AppDatabase, which is separate from the primary-user DAO in
     * ParseUserDefinition.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): ParsePrimaryInstallationRepository =
        ParsePrimaryInstallationRepository(scope.get(), scope.get<AppDatabase>().parsePrimaryInstallationDao())
}
