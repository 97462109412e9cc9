/*
 * Passes the given failure reason to every listener in listeners through onFailed, in iteration
 * order.
 */
package app.manager

import com.teltavio.lollipop.data.ui.StoryUploadMedia

internal suspend fun StoryUploadTaskManager.notifyOnUploadTaskCompleted(failureReason: StoryUploadMedia.FailureReason) {
    for (listener in listeners) {
        listener.onFailed(failureReason)
    }
}
