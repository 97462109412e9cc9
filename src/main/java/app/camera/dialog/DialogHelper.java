/*
 * Static dialog helpers shared by the camera setup dialogs: input checks by type, mapping a picked
 * list entry to a type, a delayed keyboard opener, and one tracked modal dialog.
 * showDialogCancelable and showTransparentProgressDialog each close the tracked dialog before
 * replacing it, so this class keeps only one open at a time. The instance field button is the
 * positive button that show listeners store and text watchers enable.
 */
package app.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import app.media.AlertDialogFactory;
import app.ui.MessageDialog;
import com.teltavio.lollipop.R;

public final class DialogHelper {
    public interface ShareCallback {
    }

    public interface NameCallback {
    }

    public interface VisibilityState {
    }

    /**
     * The index last tapped in the picker list; PickerItemClickListener writes it and
     * VisibilityDismissListener reads it.
     */
    public static int selectedIndex;
    public Button button;
    public static DialogHelper instance;
    public static Dialog dialog;
    public static MessageDialog activeDialog;

    /**
     * Types 6 and 9 accept any text; types 1 and 7 accept only the listed lengths; every other
     * type needs 8 to 63 characters. For example, type 2 with 12 characters passes, type 7 with 12
     * fails, and type 7 with 13 passes.
     */
    public static boolean isValid(DialogHelper helper, int type, String value) {
        boolean result = false;
        value.length();
        switch (type) {
            case 9:
            case 6:
                result = true;
                break;
            case 7:
            case 1:
                // only these exact lengths are accepted for these types
                switch (value.length()) {
                    case 5:
                    case 10:
                    case 13:
                    case 16:
                    case 26:
                    case 29:
                    case 32:
                    case 58:
                        result = true;
                        break;
                }

                break;
            default:
                if (value.length() >= 8 && value.length() <= 63) {
                    result = true;
                }
                break;
        }

        return result;
    }

    public static void showKeyboardDelayed(DialogHelper helper, Context context, View view) {
        // The no-argument Handler binds to the calling thread's looper, so this must be called
        // from a thread that has one, such as the UI thread.
        new Handler().postDelayed(new ShowKeyboardRunnable(view, context), 100);
    }

    /**
     * Reads the resource id stored at the index, or 9 if there is none. For example, an index
     * whose entry is dialog_helper_text_3 gives 8.
     */
    public static int resolveType(DialogHelper helper, TypedArray attrs, int index) {
        // any other resource leaves the index itself as the result
        int result = index;
        switch (attrs.getResourceId(index, 9)) {
            case R.string.dialog_helper_text_2:
                result = 7;
                break;
            case R.string.dialog_helper_text_3:
                result = 8;
                break;
            case R.string.dialog_helper_text:
                result = 9;
                break;
        }

        return result;
    }

    public static void showDialog(Context context, String message) {
        // Neither back-press nor an outside touch closes it; it stays open until dismissActive or
        // the next show call.
        DialogHelper.showDialogCancelable(context, message, Boolean.valueOf(false));
    }

    /**
     * cancelable must not be null, because setCancelable takes a primitive boolean.
     */
    public static void showDialogCancelable(Context context, String message, Boolean cancelable) {
        DialogHelper.dismissActive();
        DialogHelper.dialog = AlertDialogFactory.createMessageDialog(context, message);
        DialogHelper.dialog.setCancelable(cancelable);
        DialogHelper.dialog.setCanceledOnTouchOutside(false);
        DialogHelper.dialog.show();
    }

    /**
     * A wait spinner without a window background, tracked like the message dialog so the next
     * dismissActive() closes it. Back-press cannot cancel it.
     */
    public static void showTransparentProgressDialog(Context context, String message) {
        DialogHelper.dismissActive();
        Dialog progress = AlertDialogFactory.createProgressDialog(context, message);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        if (progress.getWindow() != null) {
            progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        DialogHelper.dialog = progress;
        progress.show();
    }

    /**
     * A tracked dialog that is no longer showing keeps its reference until the next show call
     * replaces it.
     */
    public static void dismissActive() {
        Dialog result = DialogHelper.dialog;
        if (result == null) {
            return;
        } else if (result.isShowing()) {
            DialogHelper.dialog.dismiss();
            DialogHelper.dialog = null;
        }
    }
}
