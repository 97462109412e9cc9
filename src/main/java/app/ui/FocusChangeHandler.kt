/*
 * Hides the soft keyboard when a text input setting item loses focus under setting id 0. Gaining
 * focus, or any other id, does nothing.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.teltavio.lollipop.widget.SettingItemTextInputButton

/**
 * mSettingId 0 requires a SettingItemTextInputButton; otherwise the cast throws.
 */
internal class FocusChangeHandler(widget: Any, private val mSettingId: Int) : View.OnFocusChangeListener {
    private val mWidget: Any = widget

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (mSettingId) {
            0 -> {
                val textInputButton = mWidget as SettingItemTextInputButton
                if (!hasFocus) {
                    val imm: InputMethodManager = textInputButton.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Uses the window token of the view that lost focus; flags 0 requests no
                    // special hide behavior.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
                }
            }
        }
    }
}
