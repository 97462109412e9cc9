/*
 * Koin factory that builds a MelvaVexRepository from one dependency resolved by type and the
 * melvaVexDao taken from AppDatabase.
 */
package app.di

import app.repository.MelvaVexRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MelvaVexDefinition: (Scope, ParametersHolder) -> MelvaVexRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): MelvaVexRepository =
        MelvaVexRepository(scope.get(), scope.get<AppDatabase>().melvaVexDao())
}
