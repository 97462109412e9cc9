/*
 * Serves two callbacks for the user settings activity. The boolean callback calls
 * refreshOnUiThread and then opens the start page. The activity-result callback launches the photo
 * picker with the activity's photo URI when the result is true.
 */
package app.settings;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import app.media.AppUtils;
import com.teltavio.lollipop.ui.activity.StartPageActivity;
import com.teltavio.lollipop.usersettings.UserSettingActivity;
import kotlin.jvm.internal.Intrinsics;

public final class UserSettingCallbackHandler implements ActivityResultCallback, AppUtils.BooleanCallback {
    public final UserSettingActivity activity;
    @Override
    public final void onResult(Boolean bool) {
        UserSettingActivity userSettingActivity = this.activity;
        Intrinsics.checkNotNullParameter(userSettingActivity, "this$0");
        // The boolean's value is never checked, so this runs for true and false alike.
        UserSettingActivity.Companion.refreshOnUiThread(userSettingActivity);
        userSettingActivity.startActivity(StartPageActivity.launcher.createIntent(userSettingActivity));
    }

    @Override
    public final void onActivityResult(Object result) {
        UserSettingActivity activity = this.activity;
        Boolean boolResult = (Boolean) result;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // A null result throws here rather than being read as false.
        Intrinsics.checkNotNullExpressionValue(boolResult, "isSucceed");
        if (boolResult.booleanValue()) {
            Uri uri = activity.getPhotoUri();
            // Without a photo URI nothing is launched, even on a true result.
            if (uri != null) {
                activity.getPhotoPickerLauncher().launch(uri);
            }
        }
    }

    public UserSettingCallbackHandler(UserSettingActivity userSettingActivity) {
        this.activity = userSettingActivity;
    }
}
