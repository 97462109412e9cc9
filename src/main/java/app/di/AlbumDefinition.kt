package app.di

import app.repository.AlbumRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object AlbumDefinition: (ScopeDefinition, AndroidParams) -> AlbumRepository {
    /**
     * Two dependencies are resolved by constructor parameter type, and the album DAO from
     * AppDatabase follows.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): AlbumRepository =
        AlbumRepository(
            scope.get(),
            scope.get(),
            scope.get<AppDatabase>().albumDao()
        )
}
