/*
 * Clears the error on the activity's name input layout after every text change, so a shown
 * validation message goes away once the text is edited.
 */
package camerasettings

import android.text.Editable
import android.text.TextWatcher
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity
import com.google.android.material.textfield.TextInputLayout

class InputErrorClearWatcher(private val activity: SubscriptionContactUsActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Looks the layout up by id on each change. Only the name layout is cleared, whichever
        // field this watcher is attached to.
        val view = activity.findViewById<TextInputLayout>(R.id.text_input_name)
        view.error = null
    }
}
