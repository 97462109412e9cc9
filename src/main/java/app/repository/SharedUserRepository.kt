/*
 * Mirrors the server's shared-user list into the local content provider. refresh runs a
 * callback-based query on the IO dispatcher and suspends until SharedUsersCallback resumes it.
 * syncSharedUsers then inserts, updates and deletes local rows to match. An ApiException from the
 * query is reported to Crashlytics rather than thrown to the caller.
 */
package app.repository

import android.content.Context
import app.api.ParseClient
import app.api.ServerApi
import app.network.ApiException
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

class SharedUserRepository(
        context: Context,
        private val api: ParseClient,
        val parseApi: ServerApi
) {

    private val resolver = context.contentResolver
    @JvmField
    val contentResolver = resolver


    /**
     * Matching uses SharedUser's equals through contains; update and delete then address the row
     * by its uid.
     */
    private fun syncSharedUsers(cloudUsers: List<LollipopContent.SharedUser>) {
        val localUsers = arrayListOf<LollipopContent.SharedUser>()
        // Query local users
        resolver.query(LollipopContent.SharedUser.SHARED_USER_URI, null, null, null, null)?.use {
            while (it.moveToNext()) {
                localUsers.add(LollipopContent.SharedUser(it))
            }
        }
        // Insert or update in local DB
        cloudUsers.forEach {
            if (localUsers.contains(it)) {
                resolver.update(
                        LollipopContent.SharedUser.SHARED_USER_URI,
                        it.toContentValues(),
                        "uid=?",
                        arrayOf(it.uid)
                )
            } else {
                resolver.insert(LollipopContent.SharedUser.SHARED_USER_URI, it.toContentValues())
            }
        }
        // Remove from local DB
        localUsers.forEach {
            if (!cloudUsers.contains(it)) {
                resolver.delete(LollipopContent.SharedUser.SHARED_USER_URI, "uid=?", arrayOf(it.uid))
            }
        }
    }

    suspend fun refresh() {
        withContext(Dispatchers.IO) {
            try {
                @Suppress("UNCHECKED_CAST")
                val cloudUsers = suspendCoroutine<Any?> {
                    api.query(
                            funcName = "getSharedUsers",
                            objectId = null,
                            includeKey = "owner",
                            where = null,
                            order = null,
                            callback = SharedUsersCallback(it)
                    )
                } as List<LollipopContent.SharedUser>
                // Runs on the IO dispatcher because the content resolver calls block.
                syncSharedUsers(cloudUsers)
            } catch (e: ApiException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun refreshAsync() {
        // Each call creates a new scope tied to no lifecycle, and the caller does not wait for it;
        // refresh itself moves the work to IO.
        CoroutineScope(Dispatchers.Main).launch { refresh() }
    }
}
