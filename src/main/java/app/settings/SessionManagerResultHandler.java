/*
 * Serves two callbacks for the user settings activity. As a boolean callback, on success it shows
 * a logout notice that cannot be cancelled; its only button is a UserSettingClickListener of type
 * 1, which opens the start page. As an activity-result callback, it calls runIfOnline with a
 * SessionManagerOpener. That happens only when the result code is -1 and the returned data sets
 * bundle_key_navigate_to_session_manager.
 */
package app.settings;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import app.media.AppUtils;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.usersettings.UserSettingActivity;
import com.teltavio.lollipop.usersettings.SessionManagerOpener;
import kotlin.jvm.internal.Intrinsics;

public final class SessionManagerResultHandler implements ActivityResultCallback, AppUtils.BooleanCallback {
    public final UserSettingActivity activity;
    @Override
    public final void onResult(Boolean bool) {
        UserSettingActivity userSettingActivity = this.activity;
        Intrinsics.checkNotNullParameter(userSettingActivity, "this$0");
        // A null result throws here instead of being treated as false.
        Intrinsics.checkNotNullExpressionValue(bool, "isSucceed");
        if (bool.booleanValue()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(userSettingActivity);
            builder.setMessage(R.string.msg_logout_all);
            // Not cancelable, so the user can only leave through the confirm button.
            builder.setPositiveButton(R.string.fire_permission_dialog_confirm, new UserSettingClickListener(userSettingActivity, 1)).setCancelable(false).create().show();
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult)result;
        UserSettingActivity userSettingActivity = this.activity;
        Intrinsics.checkNotNullParameter(userSettingActivity, "this$0");
        if (activityResult.getResultCode() == -1) {
            Intent intent = activityResult.getData();
            // A missing data intent or a missing extra both count as false.
            final boolean booleanExtra = intent != null ? intent.getBooleanExtra("bundle_key_navigate_to_session_manager", false) : false;
            if (booleanExtra) {
                userSettingActivity.runIfOnline(new SessionManagerOpener(userSettingActivity));
            }
        }
    }

    public SessionManagerResultHandler(UserSettingActivity userSettingActivity) {
        this.activity = userSettingActivity;
    }
}
