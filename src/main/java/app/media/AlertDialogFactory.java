/*
 * Static helpers that all funnel into createBuilder(Context, String); every other message method
 * forwards its arguments there. Resource ids are resolved with context.getString first. Wait
 * dialogs come from createProgressDialog and share nothing with the message builders.
 */
package app.media;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import app.ui.MessageDialog;

/**
 * Builds the app's message dialogs (MessageDialog) and its wait dialogs.
 */
public final class AlertDialogFactory {

    /**
     * There is no instance to create; the class holds only static methods.
     */
    private AlertDialogFactory() {
    }

    /** A message dialog builder with an OK button that closes it. */
    public static MessageDialog.Builder createBuilder(Context context, String message) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        // The message goes into negativeText and the platform's OK label into positiveText, both
        // set before the caller calls create().
        builder.negativeText = message;
        builder.positiveText = context.getString(android.R.string.ok);
        return builder;
    }

    public static MessageDialog.Builder createBuilder(Context context, int messageRes) {
        return createBuilder(context, context.getString(messageRes));
    }

    public static MessageDialog.Builder newBuilder(Context context, String message) {
        return createBuilder(context, message);
    }

    public static MessageDialog.Builder messageBuilder(Context context, String message) {
        return createBuilder(context, message);
    }

    public static MessageDialog.Builder messageResBuilder(Context context, int messageRes) {
        return createBuilder(context, messageRes);
    }

    /** The dialog has one text line, so the title leads the message. */
    public static MessageDialog.Builder titledMessageBuilder(Context context, String message, String title) {
        // A null or empty title leaves the message as it is. Title "Error" and message "Try again"
        // give "Error\nTry again".
        return createBuilder(context, title == null || title.isEmpty() ? message : title + "\n" + message);
    }

    public static MessageDialog.Builder createAlertDialogBuilder(Context context, String title, String message) {
        // The argument order differs: this method takes the title before the message, while
        // titledMessageBuilder takes the message first.
        return titledMessageBuilder(context, message, title);
    }

    public static Dialog createMessageDialog(Context context, String message) {
        return createBuilder(context, message).create();
    }

    public static Dialog show(Context context, String message) {
        Dialog dialog = createMessageDialog(context, message);
        // The dialog is returned already showing, so the caller can dismiss it later.
        dialog.show();
        return dialog;
    }

    public static Dialog show(Context context, int messageRes) {
        return show(context, context.getString(messageRes));
    }

    public static Dialog showError(Context context, int messageRes) {
        return show(context, messageRes);
    }

    public static Dialog showMessage(Context context, int messageRes) {
        return show(context, messageRes);
    }

    /** A spinning wait dialog with the given text; the caller shows it. */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        return dialog;
    }

    public static ProgressDialog progressDialog(Context context, String message) {
        return createProgressDialog(context, message);
    }
}
