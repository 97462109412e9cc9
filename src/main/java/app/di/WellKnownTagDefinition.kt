/*
 * Koin factory that builds a WellKnownTagRepository from three dependencies resolved by type, with
 * the tag DAO from AppDatabase passed third; the ParametersHolder is not read.
 */
package app.di

import app.repository.WellKnownTagRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object WellKnownTagDefinition: (Scope, ParametersHolder) -> WellKnownTagRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): WellKnownTagRepository =
        WellKnownTagRepository(
            scope.get(),
            scope.get(),
            scope.get<AppDatabase>().wellKnownTagDao(),
            scope.get()
        )
}
