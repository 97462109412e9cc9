/*
 * Keeps at most one toast from this class on screen by storing it in a shared static field. Every
 * show path first cancels the stored toast and then builds a new one on the application context.
 * The new toast is stored and then shown. The overloads that take a resource id either resolve the
 * text and pass it on, or build their own toast in the same cancel, make, store and show order.
 * Each entry point does nothing when given a null context.
 */
package toast;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Holds the one toast on screen, so a new message replaces the old one instead of queueing.
 */
public final class ToastHolder {

    /**
     * Public and static, so every caller in the process shares this one slot. It is null before
     * the first toast and again after cancel().
     */
    public static Toast toast;

    private ToastHolder() {
    }

    public static void show(Context context, CharSequence message) {
        if (context == null) return;
        cancel();
        // The application context outlives the caller, which matters because the toast is held in
        // a static field after the caller has gone.
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(Context context, int messageRes) {
        // The context is checked here as well because getText is called on it before the
        // CharSequence overload can run its own check.
        if (context != null) show(context, context.getText(messageRes));
    }

    public static void showToast(Context context, int messageRes) {
        show(context, messageRes);
    }

    public static void showToast(Context context, CharSequence message) {
        show(context, message);
    }

    public static void showMessage(Context context, CharSequence message) {
        show(context, message);
    }

    public static void showLongToast(Context context, int messageRes) {
        if (context == null) return;
        cancel();
        // This follows the same order as the short path; only the duration differs.
        toast = Toast.makeText(context.getApplicationContext(), messageRes, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showCentered(Context context, int messageRes) {
        if (context == null) return;
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), messageRes, Toast.LENGTH_SHORT);
        // A zero x and y offset puts the toast exactly at the centre of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Shows the message with the icon before it, centred on screen. */
    @SuppressWarnings("deprecation")
    public static void showWithIcon(Context context, CharSequence message, int iconRes) {
        if (context == null) return;
        cancel();
        Context appContext = context.getApplicationContext();
        TextView view = new TextView(appContext);
        view.setText(message);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        // This converts 8 dp into pixels. At density 3 the gap is 24 px. At density 2.625 it is
        // 21.0, and the cast cuts off any fraction.
        view.setCompoundDrawablePadding((int) (8 * appContext.getResources().getDisplayMetrics().density));
        // A custom view needs the Toast constructor and setView, which is why the deprecation
        // warning is suppressed above.
        toast = new Toast(appContext);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** root was the screen's own toast layout; the toast builds its view itself. */
    public static void showWithIcon(Context context, int messageRes, int iconRes, ViewGroup root) {
        // root is ignored; only the context, the text and the icon are passed on.
        if (context != null) showWithIcon(context, context.getText(messageRes), iconRes);
    }

    public static void showMessage(Context context, int messageRes) {
        show(context, messageRes);
    }

    public static void showError(Context context, int messageRes) {
        show(context, messageRes);
    }

    public static void cancel() {
        // After the first call the field is null, so further calls do nothing until another toast
        // is shown.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void cancelAll() {
        cancel();
    }
}
