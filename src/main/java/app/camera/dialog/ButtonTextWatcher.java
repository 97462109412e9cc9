/*
 * After each edit, enables or disables the dialog's shared positive button according to whether
 * DialogHelper.isValid accepts the text for this watcher's fixed type.
 */
package app.camera.dialog;

import android.text.Editable;

import app.ui.EmptyTextWatcher;

public final class ButtonTextWatcher extends EmptyTextWatcher {
    public final DialogHelper helper;
    public final int type;

    @Override  // app.ui.EmptyTextWatcher
    public final void afterTextChanged(Editable s) {
        DialogHelper helper = this.helper;
        // helper.button must already have been set by a show listener before the first edit.
        helper.button.setEnabled(DialogHelper.isValid(helper, this.type, s.toString()));
    }

    public ButtonTextWatcher(DialogHelper helper, int type) {
        super();
        this.helper = helper;
        this.type = type;
    }
}
