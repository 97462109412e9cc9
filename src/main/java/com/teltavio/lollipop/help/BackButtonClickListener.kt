/*
 * Turns off the button's clickability when it is clicked, then hands control to the activity's
 * back handling.
 */
package com.teltavio.lollipop.help

import android.app.Activity
import android.view.View
import android.widget.Button

internal class BackButtonClickListener(private val button: Button, private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        button.isClickable = false
        activity.onBackPressed()
    }
}
