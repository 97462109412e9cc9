package app.di

import app.repository.MomentRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object MomentDefinition: (ScopeDefinition, AndroidParams) -> MomentRepository {
    /**
     * Pairs one scope-resolved dependency with the moment DAO from AppDatabase.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): MomentRepository =
        MomentRepository(scope.get(), scope.get<AppDatabase>().momentDao())
}
