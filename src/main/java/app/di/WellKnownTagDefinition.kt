package app.di

import app.repository.WellKnownTagRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object WellKnownTagDefinition: (ScopeDefinition, AndroidParams) -> WellKnownTagRepository {
    /**
     * The DAO is the third of four arguments and sits between scope-resolved dependencies, as the
     * constructor orders them.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): WellKnownTagRepository =
        WellKnownTagRepository(
            scope.get(),
            scope.get(),
            scope.get<AppDatabase>().wellKnownTagDao(),
            scope.get()
        )
}
