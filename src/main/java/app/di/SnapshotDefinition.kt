package app.di

import app.repository.SnapshotFetcher
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object SnapshotDefinition : (ScopeDefinition, AndroidParams) -> SnapshotFetcher {
    /**
     * Pairs one scope-resolved dependency with the snapshot DAO from AppDatabase.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): SnapshotFetcher =
        SnapshotFetcher(scope.get(), scope.get<AppDatabase>().snapshotDao())
}
