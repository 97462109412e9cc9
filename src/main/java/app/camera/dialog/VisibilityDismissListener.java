/*
 * When the type picker closes, applies the index stored in DialogHelper.selectedIndex to the
 * owning picker's fields. The chosen entry decides whether the authority field and the token
 * checkbox are shown and whether the positive button may be enabled. It then writes the entry's
 * text and index to the value view and reopens the keyboard on whichever of the two fields has
 * focus.
 */
package app.camera.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import com.teltavio.lollipop.R;

public final class VisibilityDismissListener implements DialogInterface.OnDismissListener {
    public final DialogHelper.VisibilityState holder;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int index = DialogHelper.selectedIndex;
        // The holder must be a ChoicePickerClickListener.CameraNameState, or this cast throws.
        ChoicePickerClickListener picker = ((ChoicePickerClickListener.CameraNameState) this.holder).outer;

        switch (picker.sArray.getResourceId(index, 0)) {
            // This entry hides and clears the extra fields, so the button then depends only on
            // whether the visibility field has text.
            case R.string.dialog_helper_text:
                picker.etAuthority.setVisibility(View.GONE);
                picker.tokenOptionCheckBox.setVisibility(View.GONE);
                picker.etAuthority.setText("");
                picker.owner.button.setEnabled(!TextUtils.isEmpty(picker.tvVisibility.getText()));
                break;
            // These entries show the extra fields, emptied, so the button stays disabled until a
            // watcher accepts new text.
            case R.string.dialog_helper_text_2:
            case R.string.dialog_helper_text_3:
                picker.etAuthority.setVisibility(View.VISIBLE);
                picker.tokenOptionCheckBox.setVisibility(View.VISIBLE);
                picker.etAuthority.setText("");
                picker.owner.button.setEnabled(false);
                break;
            default:
                break;
        }

        picker.tvValue.setText(picker.sArray.getString(index));
        // The index is stored as an Integer tag, so anything that reads the tag back must unbox
        // it.
        picker.tvValue.setTag(Integer.valueOf(index));

        // Reopens the keyboard on the field that still has focus, since the picker dialog had
        // taken it over.
        if (picker.tvVisibility.isFocused()) {
            DialogHelper.showKeyboardDelayed(
                picker.owner,
                picker.context,
                picker.tvVisibility);
        }

        if (picker.etAuthority.isFocused()) {
            DialogHelper.showKeyboardDelayed(picker.owner, picker.context, picker.etAuthority);
        }
    }

    public VisibilityDismissListener(DialogHelper.VisibilityState holder) {
        super();
        this.holder = holder;
    }
}
