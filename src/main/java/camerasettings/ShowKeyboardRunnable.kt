/*
 * Shows the soft keyboard for a target view when run, using the activity's input method service;
 * when built with showKeyboard false, running it does nothing.
 */
package camerasettings

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.teltavio.lollipop.camerasettings.CameraSettingActivity

internal class ShowKeyboardRunnable(private val showKeyboard: Boolean, private val activity: CameraSettingActivity, private val target: View) : Runnable {

    override fun run() {
        if (showKeyboard) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT marks the request as not explicitly made by the user.
            imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
