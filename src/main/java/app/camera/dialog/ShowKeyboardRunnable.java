/*
 * Makes the view focusable, focuses it and asks the input method manager to show the soft keyboard
 * for it. As a Runnable, it can be posted to run once the view is ready.
 */
package app.camera.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardRunnable implements Runnable {
    public final Context context;
    public final View v;

    public ShowKeyboardRunnable(View view, Context context) {
        this.v = view;
        this.context = context;
    }

    @Override
    public final void run() {
        this.v.setFocusable(true);
        this.v.setFocusableInTouchMode(true);
        // Focus comes before showSoftInput, which only acts on the view that currently has focus;
        // flag 0 passes no extra options.
        this.v.requestFocus();
        ((InputMethodManager) this.context.getSystemService("input_method")).showSoftInput(this.v, 0);
    }
}
