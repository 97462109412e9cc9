package app.dispatch

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Work a fragment posts to the UI thread. Kind 4 (ShareCameraFragment): focus has moved to a row
 * that is not the e-mail input, so the soft keyboard is hidden.
 */
class FragmentTask(private val fragment: Fragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> {
                val view = fragment.view ?: return
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
