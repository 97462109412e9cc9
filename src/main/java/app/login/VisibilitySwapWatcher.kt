/*
 * On the first text change, makes showView visible and hides hideView; the other two callbacks do
 * nothing.
 */
package app.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

class VisibilitySwapWatcher(
    private val hideView: TextView,
    private val showView: TextView
) : TextWatcher {
    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when {
            // While hideView stays invisible, later edits skip the swap, so it runs only once.
            hideView.visibility != View.INVISIBLE -> {
                showView.visibility = View.VISIBLE
                hideView.visibility = View.INVISIBLE
            }
        }
    }
}
