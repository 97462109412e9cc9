/*
 * Koin factory that builds a SnapshotFetcher from one dependency resolved by type and the snapshot
 * DAO from AppDatabase.
 */
package app.di

import app.repository.SnapshotFetcher
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SnapshotDefinition : (Scope, ParametersHolder) -> SnapshotFetcher {
    override fun invoke(scope: Scope, params: ParametersHolder): SnapshotFetcher =
        SnapshotFetcher(scope.get(), scope.get<AppDatabase>().snapshotDao())
}
