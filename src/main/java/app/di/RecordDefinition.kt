/*
 * Koin factory that builds a RecordRepository from one dependency resolved by type and the record
 * DAO taken from AppDatabase.
 */
package app.di

import app.repository.RecordRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RecordDefinition: (Scope, ParametersHolder) -> RecordRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): RecordRepository =
        RecordRepository(scope.get(), scope.get<AppDatabase>().recordDao())
}
