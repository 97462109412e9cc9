/*
 * Koin factory that builds an AlbumRepository from two dependencies resolved by type and the album
 * DAO taken from AppDatabase.
 */
package app.di

import app.repository.AlbumRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AlbumDefinition: (Scope, ParametersHolder) -> AlbumRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): AlbumRepository =
        AlbumRepository(
            scope.get(),
            scope.get(),
            scope.get<AppDatabase>().albumDao()
        )
}
