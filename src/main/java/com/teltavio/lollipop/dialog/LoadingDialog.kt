package com.teltavio.lollipop.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView

/**
 * The one loading (progress) dialog of the older screens: showing a new one closes the one
 * before; dismiss closes it. Call on the main thread.
 */
@Suppress("DEPRECATION")
object LoadingDialog {

    private var dialog: AlertDialog? = null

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

    /**
     * Shows the dialog as a confirmation: [message], the line [detail] (its [detailHint] when
     * empty) and a [positiveText] button that calls [positiveListener].
     */
    @JvmStatic
    fun show(context: Context?, message: String?, positiveText: String?, positiveListener: DialogInterface.OnClickListener?,
             detail: String?, detailHint: String?) {
        if (context == null || (context is Activity && context.isFinishing)) return
        dismiss()
        val detailView = TextView(context).apply {
            text = detail
            hint = detailHint
            setPadding(48, 24, 48, 0)
        }
        dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setView(detailView)
            .setPositiveButton(positiveText, positiveListener)
            .show()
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
