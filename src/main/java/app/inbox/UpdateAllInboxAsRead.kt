/*
 * Marks all inbox entries read with one inbox repository call.
 */
package app.inbox

suspend fun InboxViewModel.updateAllInboxAsRead() {
    inboxRepository.updateAllAsRead()
}
