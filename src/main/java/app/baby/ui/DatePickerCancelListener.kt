package app.baby.ui

import android.view.View

/** The date picker's cancel button: the picker closes itself and nothing else changes. */
object DatePickerCancelListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
