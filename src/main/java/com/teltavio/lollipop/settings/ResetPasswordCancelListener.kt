package com.teltavio.lollipop.settings

import android.content.DialogInterface

/**
 * This class is a click listener for cancel button of reset password dialog.
 */
internal object ResetPasswordCancelListener : DialogInterface.OnClickListener  {
    /**
     * Cancelling only closes the dialog; no reset request is sent.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
