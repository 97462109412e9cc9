package com.teltavio.lollipop.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.widget.ConfirmDialog;

import app.media.AlertDialogFactory;

/**
 * The older screens' dialog helper: ConfirmDialog builders with a message (the caller adds the
 * buttons and shows the dialog), message dialogs with an OK button, and wait dialogs.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** An empty builder; the caller sets the title, the view and the buttons. */
    public static ConfirmDialog.Builder createDialogBuilder(Context context) {
        return new ConfirmDialog.Builder(context);
    }

    public static ConfirmDialog.Builder createBuilder(Context context) {
        return createDialogBuilder(context);
    }

    /** A builder with this message and no buttons yet. */
    public static ConfirmDialog.Builder createDialogBuilder(Context context, String message) {
        return new ConfirmDialog.Builder(context).setMessage(message);
    }

    public static ConfirmDialog.Builder createDialogBuilder(Context context, int messageId) {
        return new ConfirmDialog.Builder(context).setMessage(messageId);
    }

    public static ConfirmDialog.Builder createConfirmDialog(Context context, String message) {
        return createDialogBuilder(context, message);
    }

    public static ConfirmDialog.Builder createConfirmDialog(Context context, int messageId) {
        return createDialogBuilder(context, messageId);
    }

    public static ConfirmDialog.Builder createConfirmDialogBuilder(Context context, String message) {
        return createDialogBuilder(context, message);
    }

    public static ConfirmDialog.Builder createConfirm(Context context, int messageId) {
        return createDialogBuilder(context, messageId);
    }

    public static ConfirmDialog.Builder createMessageBuilder(Context context, String message) {
        return createDialogBuilder(context, message);
    }

    public static ConfirmDialog.Builder createMessageDialogBuilder(Context context, String message) {
        return createDialogBuilder(context, message);
    }

    public static ConfirmDialog.Builder createMessageDialog(Context context, String message) {
        return createDialogBuilder(context, message);
    }

    public static ConfirmDialog.Builder createMessageDialog(Context context, int messageId) {
        return createDialogBuilder(context, messageId);
    }

    public static ConfirmDialog.Builder getAlertDialogBuilder(Context context, String message) {
        return createDialogBuilder(context, message);
    }

    public static ConfirmDialog.Builder getAlertDialog(Context context, String message) {
        return createDialogBuilder(context, message);
    }

    public static ConfirmDialog.Builder createDialog(Context context, int messageId) {
        return createDialogBuilder(context, messageId);
    }

    /** A dialog with only this message, not yet shown; the screen closes it. */
    public static ConfirmDialog createDialog(Context context, String message) {
        return createDialogBuilder(context, message).create();
    }

    /** Shows this message with an OK button that closes it. */
    public static Dialog showMessage(Context context, String message) {
        Dialog dialog = createDialogBuilder(context, message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    public static Dialog showMessage(Context context, int messageId) {
        return showMessage(context, context.getString(messageId));
    }

    public static Dialog showMessageDialog(Context context, String message) {
        return showMessage(context, message);
    }

    public static Dialog showTextDialog(Context context, String message) {
        return showMessage(context, message);
    }

    /** A spinning wait dialog with this text (none if null), not yet shown. */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        return AlertDialogFactory.createProgressDialog(context, message);
    }

    public static ProgressDialog createLoadingDialog(Context context, String message) {
        return createProgressDialog(context, message);
    }

    /** Shows a wait dialog with this text. */
    public static Dialog showDialog(Context context, int messageId) {
        Dialog dialog = createProgressDialog(context, context.getString(messageId));
        dialog.show();
        return dialog;
    }
}
