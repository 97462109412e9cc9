/*
 * Masks or reveals an EditText's text as a checkbox toggles: checked shows plain text and
 * unchecked masks it, while the cursor stays where it was.
 */
package app.camera.dialog;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

public final class PasswordVisibilityToggle implements CompoundButton.OnCheckedChangeListener {
    public final EditText etValue;

    public PasswordVisibilityToggle(EditText editText) {
        this.etValue = editText;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Swapping the transformation method can move the cursor, so the position is saved here
        // and restored after the swap.
        int selectionStart = this.etValue.getSelectionStart();
        if (!isChecked) {
            this.etValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            this.etValue.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        this.etValue.setSelection(selectionStart);
    }
}
