package app.inbox

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import app.manager.ParsePrimaryUserManager
import app.repository.EventRepository
import app.repository.InboxRefreshJob
import app.repository.InboxRemoteFetcher
import app.repository.MarkAllAsReadCoroutine
import app.repository.MarkAsReadCoroutine
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.data.Inbox
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

// The repository calls of the inbox tab, made of the repositories' DAOs, API and step classes.

/** Paged events of these cameras whose type shares a bit with the mask, newest first. */
fun EventRepository.getEvents(cameraIds: List<String>, type: Int) = eventDao.getEvents(cameraIds, type)

suspend fun EventRepository.markAsRead(event: Event) {
    MarkAsReadCoroutine(this, event)()
}

suspend fun EventRepository.markAllAsRead(cameraIds: List<String>) {
    MarkAllAsReadCoroutine(this, cameraIds).run()
}

/** Sets delete_flag on each event on the server, then drops them from the local table. */
suspend fun EventRepository.deleteEvents(events: List<Event>) {
    val body = JSONObject().put("delete_flag", true).toString()
        .toRequestBody("application/json; charset=utf-8".toMediaType())
    for (event in events) {
        val response = parseApi.updateEvent(event.objectId, body)
        if (!response.isSuccessful) {
            throw RuntimeException("deleteEvents: ${response.code()} ${response.errorBody()?.string()}")
        }
    }
    eventDao.deleteAll(events)
}

fun InboxRemoteFetcher.getInbox() = inboxDao.getInbox()

/** Fetches the signed-in user's inbox (functions/getInboxData) into the local table. */
suspend fun InboxRemoteFetcher.refreshInbox() {
    val user = KoinJavaComponent.get<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java).currentUser ?: return
    InboxRefreshJob(this, user).refresh()
}

suspend fun InboxRemoteFetcher.updateAllAsRead() {
    inboxDao.updateAllAsRead()
}

/** Opens the promotion's link in a custom tab. */
fun Inbox.openPromotion(context: Context) {
    if (link.isNotEmpty()) {
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(link))
    }
}
