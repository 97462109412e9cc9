/*
 * Handles two buttons on the inbox list screen, chosen by the type set at construction. Type 0
 * opens the event filter dialog. Any other type opens this app's page in the system app-details
 * settings.
 */
package app.inbox;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.filter.EventFilterDialog;
import com.teltavio.lollipop.inbox.EventListFragment;
import kotlin.jvm.internal.Intrinsics;

public final class InboxFilterClickListener implements View.OnClickListener {
    public final int type;
    public final EventListFragment fragment;
    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    Fragment fragment = this.fragment;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // Using the child manager attaches the dialog to this fragment rather than to
                    // its activity.
                    FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
                    // Checking the tag first keeps repeated taps from stacking a second filter
                    // dialog.
                    if (childFragmentManager.findFragmentByTag("EventFilterDialog") == null) {
                        new EventFilterDialog().show(childFragmentManager, "EventFilterDialog");
                    }
                    return;
                }
            default:
                {
                    Fragment fragment = this.fragment;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // requireContext throws when the fragment is not attached, so this branch only
                    // works while it is.
                    intent.setData(Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
                    fragment.startActivity(intent);
                    return;
                }
        }
    }

    public InboxFilterClickListener(EventListFragment eventListFragment, int i) {
        this.type = i;
        this.fragment = eventListFragment;
    }
}
