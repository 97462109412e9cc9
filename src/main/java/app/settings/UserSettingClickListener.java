/*
 * Handles buttons in the user settings activity's dialogs, chosen by the type set at construction.
 * Type 0 resyncs cameras when the network is validated and otherwise shows the network-unavailable
 * dialog. Any other type starts StartPageActivity with fixed intent flags.
 * SessionManagerResultHandler builds the type 1 form for its logout notice.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.camera.dialog.AccountVerifyManager;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.ui.activity.StartPageActivity;
import com.teltavio.lollipop.usersettings.UserSettingActivity;
import com.google.android.material.snackbar.Snackbar;
import kotlin.jvm.internal.Intrinsics;

public final class UserSettingClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final UserSettingActivity activity;
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (type) {
            case 0:
                {
                    UserSettingActivity userSettingActivity = this.activity;
                    Intrinsics.checkNotNullParameter(userSettingActivity, "this$0");
                    // Without a validated network the resync is skipped and only the dialog is
                    // shown.
                    if (!userSettingActivity.getNetworkManager().isNetworkValidated()) {
                        userSettingActivity.showNetworkUnavailableDialog();
                        return;
                    }
                    AccountVerifyManager.resyncCameras(userSettingActivity);
                    // The activity's layout must contain user_settings_container; the snackbar is
                    // shown right after resyncCameras returns.
                    Snackbar.make((CoordinatorLayout) userSettingActivity.findViewById(R.id.user_settings_container), R.string.text_alert_resync_fail, 0).show();
                    return;
                }
            default:
                {
                    Context context = this.activity;
                    Intrinsics.checkNotNullParameter(context, "this$0");
                    // Default branch, reached for type 1 and any other value except 0.
                    Intent intent = new Intent(context, StartPageActivity.class);
                    intent.setFlags(268468224);
                    context.startActivity(intent);
                    return;
                }
        }
    }

    public UserSettingClickListener(UserSettingActivity userSettingActivity, int i) {
        this.type = i;
        this.activity = userSettingActivity;
    }
}
