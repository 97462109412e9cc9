package com.teltavio.lollipop.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context

/**
 * The one loading (progress) dialog of the older screens: showing a new one closes the one
 * before; dismiss closes it. Call on the main thread.
 */
@Suppress("DEPRECATION")
object LoadingDialog {

    private var dialog: ProgressDialog? = null

    /** Shows the loading dialog over [context] with [message] (none when null or empty). */
    @JvmStatic
    fun show(context: Context?, message: String?) {
        if (context == null || (context is Activity && context.isFinishing)) return
        dismiss()
        dialog = ProgressDialog(context).apply {
            if (!message.isNullOrEmpty()) setMessage(message)
            setCancelable(false)
            show()
        }
    }

    /** Shows the loading dialog over [context] with the text [messageRes]. */
    @JvmStatic
    fun show(context: Context?, messageRes: Int) {
        show(context, context?.getString(messageRes))
    }

    @JvmStatic
    fun showProgress(context: Context?, messageRes: Int) {
        show(context, messageRes)
    }

    @JvmStatic
    fun showProgressMessage(context: Context?, message: String?) {
        show(context, message)
    }

    /** Closes the loading dialog if one is showing. */
    @JvmStatic
    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }

    @JvmStatic
    fun dismissProgress() {
        dismiss()
    }

    @JvmStatic
    fun dismissAll() {
        dismiss()
    }
}
