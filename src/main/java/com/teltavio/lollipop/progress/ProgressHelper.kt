package com.teltavio.lollipop.progress

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * The progress dialog of the older screens, and their confirm dialog. One of each at a time;
 * showing a new one closes the one before. Call on the main thread.
 */
@Suppress("DEPRECATION")
object ProgressHelper {

    /** showConfirm button flags: a positive button, a negative button. */
    const val BUTTON_POSITIVE = 1
    const val BUTTON_NEGATIVE = 2

    private var progress: ProgressDialog? = null
    private var confirm: Dialog? = null

    /** Shows the progress dialog over [context] with [message] (none when null or empty). */
    @JvmStatic
    fun show(context: Context?, message: String?) {
        if (context == null || (context is Activity && context.isFinishing)) return
        progress?.let { if (it.isShowing) it.dismiss() }
        progress = ProgressDialog(context).apply {
            if (!message.isNullOrEmpty()) setMessage(message)
            setCancelable(false)
            show()
        }
    }

    /** Hides the progress dialog; it stays until dismissed. */
    @JvmStatic
    fun hide() {
        progress?.let { if (it.isShowing) it.hide() }
    }

    /** Closes the progress dialog and the confirm dialog. */
    @JvmStatic
    fun dismiss() {
        progress?.let { if (it.isShowing) it.dismiss() }
        progress = null
        confirm?.let { if (it.isShowing) it.dismiss() }
        confirm = null
    }

    /**
     * Shows a confirm dialog with a title and a message; [buttons] holds BUTTON_POSITIVE and/or
     * BUTTON_NEGATIVE, for the buttons with those texts and listeners.
     */
    @JvmStatic
    fun showConfirm(context: Context?, titleRes: Int, messageRes: Int, buttons: Int,
                    positiveText: String?, positiveListener: DialogInterface.OnClickListener?,
                    negativeText: String?, negativeListener: DialogInterface.OnClickListener?,
                    cancelListener: DialogInterface.OnCancelListener?) {
        if (context == null || (context is Activity && context.isFinishing)) return
        confirm?.let { if (it.isShowing) it.dismiss() }
        val builder = AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setOnCancelListener(cancelListener)
        if (buttons and BUTTON_POSITIVE != 0) builder.setPositiveButton(positiveText, positiveListener)
        if (buttons and BUTTON_NEGATIVE != 0) builder.setNegativeButton(negativeText, negativeListener)
        confirm = builder.show()
    }
}
