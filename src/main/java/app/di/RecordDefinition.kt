package app.di

import app.repository.RecordRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object RecordDefinition: (ScopeDefinition, AndroidParams) -> RecordRepository {
    /**
     * The second argument is the record DAO, taken from the scope's AppDatabase.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): RecordRepository =
        RecordRepository(scope.get(), scope.get<AppDatabase>().recordDao())
}
