/*
 * Supplies empty beforeTextChanged and onTextChanged, so subclasses need only implement
 * afterTextChanged.
 */
package app.ui;

import android.text.TextWatcher;

public abstract class EmptyTextWatcher implements TextWatcher {
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
