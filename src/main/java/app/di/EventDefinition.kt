/*
 * Koin factory that builds an EventRepository from two dependencies resolved by type and the event
 * DAO from AppDatabase.
 */
package app.di

import app.repository.EventRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EventDefinition: (Scope, ParametersHolder) -> EventRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): EventRepository =
        EventRepository(scope.get(), scope.get(), scope.get<AppDatabase>().eventDao())
}
