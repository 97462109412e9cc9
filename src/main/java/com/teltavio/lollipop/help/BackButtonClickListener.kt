package com.teltavio.lollipop.help

import android.view.View
import android.widget.Button
import com.teltavio.lollipop.camerasetup.CameraSetupHelpActivity

internal class BackButtonClickListener(private val button: Button, private val activity: CameraSetupHelpActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Disabled first so a second tap during the exit cannot trigger another back.
        button.isClickable = false
        activity.onBackPressed()
    }
}
