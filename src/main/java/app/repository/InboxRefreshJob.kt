package app.repository

import com.teltavio.lollipop.data.ParsePrimaryUser

class InboxRefreshJob(private val fetcher: InboxRemoteFetcher, private val user: ParsePrimaryUser) {
    /**
     * fetch update from inbox:
     *  1. request the inbox with last refresh time
     *  2. insert result to DB
     *  3. repeat step1 and step2 if response size == 500
     *  4. delete expired data
     */
    suspend fun refresh() {
        do {
            val lastSync = fetcher.inboxDao.getLatestUpdatedAt()
            // The stored time is in milliseconds but the request takes seconds; adding 1 keeps the
            // last synced second from being fetched again.
            val fromTime = (lastSync ?: 0L) / 1000 + 1L // Date, convert to seconds
            val upToTime = System.currentTimeMillis() / 1000
            val result = fetcher.fetchInbox(user.objectId, fromTime, upToTime)
            fetcher.inboxDao.insertAll(result)
        } while (result.size == 500)

        // Rows older than 30 days are dropped after all pages are stored.
        fetcher.inboxDao.deleteExpired(System.currentTimeMillis() - 30L * 24 * 3600 * 1000)
    }
}
