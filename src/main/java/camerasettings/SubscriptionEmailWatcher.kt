/*
 * Validates the email field after each edit with Android's email pattern, setting an error on the
 * input layout while the text does not match and clearing it once it does.
 */
package camerasettings

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity
import com.google.android.material.textfield.TextInputLayout

class SubscriptionEmailWatcher(
    private val activity: SubscriptionContactUsActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // A null Editable gives the string "null" and an empty field gives "", and both fail the
        // pattern, so the error is shown.
        if (Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
            activity.findViewById<TextInputLayout>(R.id.text_input_email).error = null
        } else {
            activity.findViewById<TextInputLayout>(R.id.text_input_email).error = "Email format is incorrect"
        }
    }
}
