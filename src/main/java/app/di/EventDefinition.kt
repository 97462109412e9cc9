package app.di

import app.repository.EventRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object EventDefinition: (ScopeDefinition, AndroidParams) -> EventRepository {
    /**
     * Two dependencies are resolved by type, and the event DAO from AppDatabase follows.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): EventRepository =
        EventRepository(scope.get(), scope.get(), scope.get<AppDatabase>().eventDao())
}
