package app.di

import app.repository.VelteNiaRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object VelteNiaDefinition: (ScopeDefinition, AndroidParams) -> VelteNiaRepository {
    /**
     * Pairs one scope-resolved dependency with the sleep log DAO from AppDatabase.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): VelteNiaRepository =
        VelteNiaRepository(scope.get(), scope.get<AppDatabase>().velteNiaDao())
}
