/*
 * Marks one event read by handing it to the event repository.
 */
package app.inbox

import com.teltavio.lollipop.data.Event

suspend fun InboxViewModel.markEventAsRead(event: Event) {
    eventRepository.markAsRead(event)
}
