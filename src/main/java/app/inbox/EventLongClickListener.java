/*
 * Forwards a long press on an inbox row to the row holder's listener, along with the event bound
 * to that row. It returns that listener's answer as whether the press was consumed.
 */
package app.inbox;

import android.view.View;

import com.teltavio.lollipop.data.Event;
import kotlin.jvm.internal.Intrinsics;

public final class EventLongClickListener implements View.OnLongClickListener {
    public final EventViewHolder owner;
    public final Event event;
    @Override
    public final boolean onLongClick(View view) {
        EventViewHolder eventViewHolder = this.owner;
        Event event = this.event;
        Intrinsics.checkNotNullParameter(eventViewHolder, "this$0");
        return eventViewHolder.getListener().onEventLongClick(event);
    }

    public EventLongClickListener(EventViewHolder owner, Event event) {

        this.owner = owner;
        this.event = event;
    }
}
