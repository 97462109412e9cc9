/*
 * Koin factory that builds a ParsePrimaryUserRepository from one dependency resolved by type and
 * the parsePrimaryUserDao taken from AppDatabase.
 */
package app.di

import app.repository.ParsePrimaryUserRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ParseUserDefinition: (Scope, ParametersHolder) -> ParsePrimaryUserRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): ParsePrimaryUserRepository =
        ParsePrimaryUserRepository(scope.get(), scope.get<AppDatabase>().parsePrimaryUserDao())
}
