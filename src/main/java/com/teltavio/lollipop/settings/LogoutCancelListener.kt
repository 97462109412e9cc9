/*
 * Dismisses the logout confirmation dialog when its cancel button is pressed.
 */
package com.teltavio.lollipop.settings

import android.content.DialogInterface

internal object LogoutCancelListener : DialogInterface.OnClickListener  {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
