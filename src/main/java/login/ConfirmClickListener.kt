package login

import android.content.DialogInterface

/** The OK button of an alert: runs the caller's confirm action. */
class ConfirmClickListener(private val onConfirm: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        onConfirm()
    }
}
