/*
 * Koin factory that builds a VelteNiaRepository from one dependency resolved by type and the
 * velteNiaDao taken from AppDatabase.
 */
package app.di

import app.repository.VelteNiaRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object VelteNiaDefinition: (Scope, ParametersHolder) -> VelteNiaRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): VelteNiaRepository =
        VelteNiaRepository(scope.get(), scope.get<AppDatabase>().velteNiaDao())
}
