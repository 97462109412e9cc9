/*
 * Handles clicks on the notification channel screen, chosen by the type set at construction. Type
 * 0 navigates back through the activity's back-pressed dispatcher. Type 1 toggles the second
 * secondary channel setting and any other type toggles the third, each taken from ViewBindings for
 * the fragment's primaryUser and passed to toggleChannel. The toggle branches throw an
 * uninitialized-property exception while primaryUser is null.
 */
package app.settings;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.teltavio.lollipop.data.ParsePrimaryUser;
import com.teltavio.lollipop.usersettings.NotificationChannelFragment;
import androidx.viewbinding.ViewBindings;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationChannelSecondaryClickListener implements View.OnClickListener {
    public final int type;
    public final NotificationChannelFragment fragment;
    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    Fragment fragment = this.fragment;
                    int i = NotificationChannelFragment.DEFAULT_VALUE;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // requireActivity throws when the fragment is detached; going through the
                    // dispatcher lets any registered back callbacks run before the default back
                    // behaviour.
                    fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
            case 1:
                {
                    NotificationChannelFragment notificationChannelFragment = this.fragment;
                    int i = NotificationChannelFragment.DEFAULT_VALUE;
                    Intrinsics.checkNotNullParameter(notificationChannelFragment, "this$0");
                    ParsePrimaryUser parsePrimaryUser = notificationChannelFragment.primaryUser;
                    // A null primaryUser means it was never assigned; the call below then throws
                    // and no toggle happens.
                    if (parsePrimaryUser != null) {
                        notificationChannelFragment.toggleChannel(ViewBindings.secondSecondaryChannelSetting(parsePrimaryUser));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("parsePrimaryUser");
                        // Unreachable after the throwing call; present only so the branch ends for
                        // Java's flow analysis.
                        throw null;
                    }
                }
            default:
                {
                    NotificationChannelFragment notificationChannelFragment = this.fragment;
                    int i = NotificationChannelFragment.DEFAULT_VALUE;
                    Intrinsics.checkNotNullParameter(notificationChannelFragment, "this$0");
                    ParsePrimaryUser parsePrimaryUser = notificationChannelFragment.primaryUser;
                    if (parsePrimaryUser != null) {
                        // Default branch, reached for any type other than 0 and 1.
                        notificationChannelFragment.toggleChannel(ViewBindings.thirdSecondaryChannelSetting(parsePrimaryUser));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("parsePrimaryUser");
                        throw null;
                    }
                }
        }
    }

    public NotificationChannelSecondaryClickListener(NotificationChannelFragment notificationChannelFragment, int i) {
        this.type = i;
        this.fragment = notificationChannelFragment;
    }
}
