/*
 * Closes whichever dialog it is attached to. One stateless shared instance serves every Cancel
 * button.
 */
package com.teltavio.lollipop.settings

import android.content.DialogInterface

class DialogDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val DISMISS_LISTENER = DialogDismissListener()
    }
}
