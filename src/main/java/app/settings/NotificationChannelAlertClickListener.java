/*
 * Toggles one of three alert channel settings for the user held by the notification channel
 * fragment. The type set at construction picks the setting: 0 the first, 1 the second, any other
 * value the third. Each setting is obtained from ViewBindings for the fragment's primaryUser and
 * passed to toggleChannel. Every branch throws an uninitialized-property exception while
 * primaryUser is null, so clicks only work after the fragment has set it.
 */
package app.settings;

import android.view.View;

import com.teltavio.lollipop.data.ParsePrimaryUser;
import com.teltavio.lollipop.usersettings.NotificationChannelFragment;
import androidx.viewbinding.ViewBindings;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationChannelAlertClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; any value other than 0 and 1 selects the third setting.
     */
    public final int type;
    public final NotificationChannelFragment fragment;
    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    NotificationChannelFragment notificationChannelFragment = this.fragment;
                    int i = NotificationChannelFragment.DEFAULT_VALUE;
                    Intrinsics.checkNotNullParameter(notificationChannelFragment, "this$0");
                    ParsePrimaryUser parsePrimaryUser = notificationChannelFragment.primaryUser;
                    // A null primaryUser means it was never assigned, and the Kotlin runtime call
                    // below reports that by throwing.
                    if (parsePrimaryUser != null) {
                        // The setting is fetched from primaryUser on each click rather than stored
                        // in this listener.
                        notificationChannelFragment.toggleChannel(ViewBindings.firstAlertChannelSetting(parsePrimaryUser));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("parsePrimaryUser");
                        // Never reached, because the call above always throws; it only ends the
                        // branch for Java's flow analysis.
                        throw null;
                    }
                }
            case 1:
                {
                    NotificationChannelFragment notificationChannelFragment = this.fragment;
                    int i = NotificationChannelFragment.DEFAULT_VALUE;
                    Intrinsics.checkNotNullParameter(notificationChannelFragment, "this$0");
                    ParsePrimaryUser parsePrimaryUser = notificationChannelFragment.primaryUser;
                    if (parsePrimaryUser != null) {
                        notificationChannelFragment.toggleChannel(ViewBindings.secondAlertChannelSetting(parsePrimaryUser));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("parsePrimaryUser");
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
                        // Default branch: type 2 and type -1 both land here, for example.
                        notificationChannelFragment.toggleChannel(ViewBindings.thirdAlertChannelSetting(parsePrimaryUser));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("parsePrimaryUser");
                        throw null;
                    }
                }
        }
    }

    public NotificationChannelAlertClickListener(NotificationChannelFragment notificationChannelFragment, int i) {
        this.type = i;
        this.fragment = notificationChannelFragment;
    }
}
