/*
 * Runs a load block with the refreshing flag on; failures become status text and a Crashlytics
 * report, and the flag is always reset.
 */
package app.inbox

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.cancellation.CancellationException

suspend fun InboxViewModel.launchNotificationLoad(block: suspend () -> Unit) {
    refreshing.value = true
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Show the message, or the whole throwable when it has none
        statusText.postValue(
            if (t.message.isNullOrEmpty()) "$t" else t.message
        )

        FirebaseCrashlytics.getInstance().recordException(t)
    } finally {
        refreshing.value = false
    }
}
