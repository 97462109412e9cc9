/*
 * Koin factory that builds a ParsePrimaryInstallationRepository from one dependency resolved by
 * type and the matching DAO from AppDatabase; the ParametersHolder is not read.
 */
package app.di

import app.repository.ParsePrimaryInstallationRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object InstallationDefinition: (Scope, ParametersHolder) -> ParsePrimaryInstallationRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): ParsePrimaryInstallationRepository =
        ParsePrimaryInstallationRepository(scope.get(), scope.get<AppDatabase>().parsePrimaryInstallationDao())
}
