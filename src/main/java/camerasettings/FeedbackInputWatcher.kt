/*
 * Clears the feedback field's error whenever its text changes, so a validation message disappears
 * once the user edits the input.
 */
package camerasettings

import android.text.Editable
import android.text.TextWatcher
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity
import com.google.android.material.textfield.TextInputLayout

class FeedbackInputWatcher(
    private val activity: SubscriptionContactUsActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    /**
     * This is the only hook that acts, and it runs after every edit, including edits that leave
     * the field empty.
     */
    override fun afterTextChanged(s: Editable?) {
        activity.findViewById<TextInputLayout>(R.id.text_input_feedback).error = null
    }
}
