/*
 * Marks events read in one repository call for every enabled camera's uid.
 */
package app.inbox

suspend fun InboxViewModel.markAllEventsAsRead() {
    val cameraList = getEnabledCameras().map { it.mUid }

    eventRepository.markAllAsRead(cameraList)
}
