package app.di

import app.repository.InboxRemoteFetcher
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object InboxDefinition: (ScopeDefinition, AndroidParams) -> InboxRemoteFetcher {
    /**
     * Two scope-resolved dependencies come first, then the inbox DAO from AppDatabase, in
     * constructor order.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): InboxRemoteFetcher =
        InboxRemoteFetcher(scope.get(), scope.get(), scope.get<AppDatabase>().inboxDao())
}
