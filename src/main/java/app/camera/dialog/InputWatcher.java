/*
 * Keeps a dialog button's enabled state in step with an input field, rechecking after every edit.
 */
package app.camera.dialog;

import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.EmptyTextWatcher;

public final class InputWatcher extends EmptyTextWatcher {
    public final DialogHelper helper;
    public final EditText input;
    public final TypedArray attributes;
    public final TextView tagView;
    public final TextView error;

    @Override
    public final void afterTextChanged(Editable editable) {
        // 8 is View.GONE. While the input field is hidden, the button only needs the edited text
        // to be non-empty, so typing one character enables it and clearing the text disables it.
        if (this.input.getVisibility() == 8) {
            this.helper.button.setEnabled(editable.length() > 0);
        } else {
            // Otherwise the validation type comes from the styled attributes and the Integer tag
            // on tagView. The button is enabled only when the error-text check and
            // DialogHelper.isValid both pass.
            int type = DialogHelper.resolveType(this.helper, this.attributes, (Integer)this.tagView.getTag());
            if (!TextUtils.isEmpty(this.error.getText()) && DialogHelper.isValid(this.helper, type, this.input.getText().toString())) {
                this.helper.button.setEnabled(true);
            } else {
                this.helper.button.setEnabled(false);
            }
        }
    }

    public InputWatcher(DialogHelper helper, EditText input, TypedArray attributes, TextView tagView, TextView error) {

        this.helper = helper;
        this.input = input;
        this.attributes = attributes;
        this.tagView = tagView;
        this.error = error;
    }
}
