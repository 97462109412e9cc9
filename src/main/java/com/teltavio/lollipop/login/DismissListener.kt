package com.teltavio.lollipop.login

import android.content.DialogInterface

/**
 * Simple close of the dialog
 */
internal object DismissListener : DialogInterface.OnClickListener {

    /**
     * Closes the dialog whichever button was pressed; one stateless instance serves every dialog.
     */
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
