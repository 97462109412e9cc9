/*
 * Calls onFinished on each listener in listeners, in iteration order.
 */
package app.manager

internal suspend fun StoryUploadTaskManager.notifyOnNoUploadTaskExisted() {
    for (listener in listeners) {
        listener.onFinished()
    }
}
