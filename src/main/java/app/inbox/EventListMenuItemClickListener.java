/*
 * Handles the inbox list's overflow menu. One item marks all events as read in the background, and
 * another sets the view model's deleteInProgress flag to true.
 */
package app.inbox;

import app.util.MiscUtils;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.inbox.EventListFragment;
import androidx.lifecycle.ViewModelKt;
import kotlin.jvm.internal.Intrinsics;

public final class EventListMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final EventListFragment fragment;
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        EventListFragment eventListFragment = this.fragment;
        Intrinsics.checkNotNullParameter(eventListFragment, "this$0");
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_event_clear) {
            InboxViewModel viewModel = eventListFragment.getViewModel();
            // The work is launched in the view model's coroutine scope, so it is cancelled with
            // the view model, not the fragment, and this method returns at once.
            MiscUtils.startCoroutineWithDefaults(ViewModelKt.getViewModelScope(viewModel), null, null, (scope, continuation) -> MarkAllEventsAsReadKt.markAllEventsAsRead(viewModel, continuation), 2);
            return true;
        } else if (itemId != R.id.action_event_info) {
            // Unrecognised items return false, meaning the click was not handled here.
            return false;
        } else {
            eventListFragment.getViewModel().getDeleteInProgress().setValue(Boolean.TRUE);
            return true;
        }
    }

    public EventListMenuItemClickListener(EventListFragment fragment) {
        this.fragment = fragment;
    }
}
