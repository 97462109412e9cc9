/*
 * Koin factory that builds an InboxRemoteFetcher from two dependencies resolved by type and the
 * inbox DAO taken from AppDatabase.
 */
package app.di

import app.repository.InboxRemoteFetcher
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object InboxDefinition: (Scope, ParametersHolder) -> InboxRemoteFetcher {
    override fun invoke(scope: Scope, params: ParametersHolder): InboxRemoteFetcher =
        InboxRemoteFetcher(scope.get(), scope.get(), scope.get<AppDatabase>().inboxDao())
}
