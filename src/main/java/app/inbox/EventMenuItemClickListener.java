/*
 * Handles the popup menu for a single inbox event. Delete asks for confirmation in a dialog whose
 * buttons act on the popup and on the captured event. Download finds the event again by id in the
 * view model's current list, then does one of three things: shows a status toast when there is no
 * video, starts saving the video, or requests the storage write permission first. Info sets the
 * view model's deleteInProgress flag, and any other item is left unhandled.
 */
package app.inbox;

import app.util.MiscUtils;
import kotlinx.coroutines.CoroutineDispatcher;
import app.ui.MessageDialog;
import app.media.AlertDialogFactory;
import camerasetup.DialogClickHandler;
import camerasettings.DialogConfirmListener;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.Event;
import com.teltavio.lollipop.inbox.EventListFragment;
import kotlinx.coroutines.CoroutineScopeKt;

import java.util.Iterator;
import kotlinx.coroutines.Dispatchers;

public final class EventMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final Context context;
    public final EventListFragment fragment;
    public final String eventId;
    public final PopupMenu menu;
    public final Event event;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Context context = this.context;
        EventListFragment eventListFragment = this.fragment;
        String eventId = this.eventId;
        PopupMenu popupMenu = this.menu;
        Event event = this.event;
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(eventListFragment, "this$0");
        Intrinsics.checkNotNullParameter(eventId, "$eventId");
        Intrinsics.checkNotNullParameter(popupMenu, "$this_apply");
        int itemId = menuItem.getItemId();
        boolean noVideo = false;

        if (itemId != R.id.action_event_delete) {
            if (itemId != R.id.action_event_download) {
                if (itemId != R.id.action_event_info) {
                    return false;
                }
                eventListFragment.getViewModel().getDeleteInProgress().setValue(Boolean.TRUE);
                return true;
            }
            // Download uses the entry from the view model's current list that matches eventId, not
            // the captured event; null entries are skipped and the first match wins.
            Event event2 = null;
            Iterable<Event> d = eventListFragment.getViewModel().getEvents().getValue();
            if (d != null) {
                Iterator<Event> it = d.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }

                    Event next = it.next();
                    if (next != null && Intrinsics.areEqual(next.getObjectId(), eventId)) {
                        event2 = next;
                        break;
                    }
                }
            }
            // A null list or no match ends the click with an exception instead of a return value.
            if (event2 == null) {
                throw sneakyThrow(new Exception("Cannot get selected event."));
            }
            String videoUrl = event2.getVideoUrl();
            // Null and empty URLs both count as having no video to save.
            if (videoUrl == null || videoUrl.length() == 0) {
                noVideo = true;
            }
            if (noVideo) {
                Context context2 = eventListFragment.getContext();
                // The toast is skipped when the fragment has no context, such as after it is
                // detached.
                if (context2 != null) {
                    Toast.makeText(context2, eventListFragment.getEventStatusMessage(event2), 0).show();
                }
            } else if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(eventListFragment.requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                // Reached on API level 29 and above without a permission check, or on older levels
                // only when the permission is already granted; saveVideo runs in a new scope on
                // the main dispatcher.
                final Event savedEvent = event2;
                MiscUtils.startCoroutineWithDefaults(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), null, null, (scope, continuation) -> SaveVideoCoroutineKt.saveVideo(eventListFragment, savedEvent, continuation), 3);
            } else {
                // The save is not started on this path; only the permission request is launched.
                eventListFragment.getActivityLauncher().launch("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } else {
            // The confirmation dialog's positive button gets the captured event, not an event
            // looked up by id.
            MessageDialog.Builder b = AlertDialogFactory.createBuilder(context, eventListFragment.getResources().getString(R.string.dialog_delete_message));
            DialogClickHandler dialogClickHandler = new DialogClickHandler(popupMenu, 2);
            b.setNegativeButton(eventListFragment.getResources().getString(R.string.snooze_dialog_fragment_negative), dialogClickHandler);
            String string = eventListFragment.getResources().getString(R.string.fire_permission_dialog_confirm);
            DialogConfirmListener dialogConfirmListener = new DialogConfirmListener(eventListFragment, event, 2);
            // The positive text and listener are assigned straight to the builder's fields before
            // create() builds the dialog.
            b.positiveText = string;
            b.positiveListener = dialogConfirmListener;
            b.create().show();
        }
        // Delete and download both report the item as handled, whichever branch ran inside them.
        return true;
    }

    public EventMenuItemClickListener(Context context, EventListFragment eventListFragment, String eventId, PopupMenu popupMenu, Event event) {
        this.context = context;
        this.fragment = eventListFragment;
        this.eventId = eventId;
        this.menu = popupMenu;
        this.event = event;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns, because the throwable is rethrown as it is and the cast is erased at
        // runtime. The RuntimeException return type only lets callers write throw sneakyThrow(...)
        // so their branch ends.
        throw (T) thrown;
    }
}
