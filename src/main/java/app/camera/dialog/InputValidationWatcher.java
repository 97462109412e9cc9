/*
 * Checks the input after each edit and turns the owner's button on or off. The button is enabled
 * only when the message view has text and the typed value passes DialogHelper.isValid for the type
 * resolved from the typed array and the label's Integer tag. An empty message keeps the button
 * disabled, whatever the value.
 */
package app.camera.dialog;

import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.EmptyTextWatcher;

public final class InputValidationWatcher extends EmptyTextWatcher {
    public final DialogHelper owner;
    public final TypedArray sArray;
    public final TextView label;
    public final TextView tvMessage;
    public final EditText tvValue;

    public InputValidationWatcher(DialogHelper dialogHelper, TypedArray typedArray, TextView textView, TextView textView2, EditText editText) {
        this.owner = dialogHelper;
        this.sArray = typedArray;
        this.label = textView;
        this.tvMessage = textView2;
        this.tvValue = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        DialogHelper dialogHelper = this.owner;
        // The type is resolved again on every edit, so a changed label tag takes effect at the
        // next keystroke. The tag must hold an Integer for the unboxing to succeed.
        int type = DialogHelper.resolveType(dialogHelper, this.sArray, (Integer) this.label.getTag());
        // isEmpty is true for both null and zero-length text, so either one disables the button
        // before the value is validated at all.
        this.owner.button.setEnabled(!TextUtils.isEmpty(this.tvMessage.getText()) && DialogHelper.isValid(dialogHelper, type, this.tvValue.getText().toString()));
    }
}
