/*
 * Reacts to focus changes in two ways chosen by kind. Kind 0 posts a ShowKeyboardRunnable carrying
 * the new focus state, the activity and the view. Other kinds hide the soft keyboard once no field
 * in a group of EditTexts has focus.
 */
package camerasettings;

import android.view.View;
import android.widget.EditText;

import com.teltavio.lollipop.camerasettings.CameraSettingActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object targets;

    public FocusChangeListener(Object targets, int kind) {
        this.kind = kind;
        this.targets = targets;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                CameraSettingActivity activity = (CameraSettingActivity) targets;
                CameraSettingActivity.CameraSettingLauncher launcher = CameraSettingActivity.CameraSettingLauncher;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Posting defers the work to the view's message queue instead of running it inside
                // the focus callback.
                view.post(new ShowKeyboardRunnable(hasFocus, activity, view));
                break;
            default:
                EditText[] editTexts = (EditText[]) targets;

                // Returns on the first field that reports focus. An empty array hides the keyboard
                // at once.
                for(EditText text : editTexts) {
                    if (text.hasFocus()) {
                        return;
                    }
                }

                com.google.android.material.internal.ViewUtils.hideKeyboard(view, true);
                break;
        }
    }
}
