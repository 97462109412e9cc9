package app.di

import app.repository.MelvaVexRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object MelvaVexDefinition: (ScopeDefinition, AndroidParams) -> MelvaVexRepository {
    /**
     * The gallery DAO is separate from the baby DAO that BabyDefinition passes.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): MelvaVexRepository =
        MelvaVexRepository(scope.get(), scope.get<AppDatabase>().melvaVexDao())
}
