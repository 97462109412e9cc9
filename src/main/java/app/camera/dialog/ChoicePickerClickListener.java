/*
 * Opens a single-choice list dialog when a view is clicked, and preselects the row whose index is
 * stored as the Integer tag of the value view. The chosen index is kept in the static
 * DialogHelper.selectedIndex, which the row click listener and the dismiss callback share with
 * this method. Every way of closing the dialog ends in a VisibilityDismissListener. That listener
 * holds a CameraNameState wrapping this listener, so it can reach the authority field, checkbox
 * and text views captured here.
 */
package app.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.MessageDialog;
import com.teltavio.lollipop.R;

public final class ChoicePickerClickListener implements View.OnClickListener {
    public final DialogHelper owner;
    public final Context context;
    public final EditText etAuthority;
    public final TypedArray sArray;
    public final CheckBox tokenOptionCheckBox;
    public final TextView tvValue;
    public final TextView tvVisibility;

    public ChoicePickerClickListener(DialogHelper dialogHelper, TextView textView, Context context, TypedArray typedArray, EditText editText, CheckBox checkBox, TextView textView2) {
        this.owner = dialogHelper;
        this.tvValue = textView;
        this.context = context;
        this.sArray = typedArray;
        this.etAuthority = editText;
        this.tokenOptionCheckBox = checkBox;
        this.tvVisibility = textView2;
    }

    @Override
    public final void onClick(View view) {
        // The tag must already hold an Integer; a missing tag makes the unboxing throw before any
        // dialog is built.
        int intValue = (Integer) this.tvValue.getTag();
        Context context = this.context;
        DialogHelper.VisibilityState callback = new CameraNameState(this);
        // Written to the shared static field before the list is built, because setItemChecked
        // below reads it back from there, and the listeners created later see the same value.
        DialogHelper.selectedIndex = intValue;
        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        View inflate = LayoutInflater.from(context).inflate(R.layout.choice_picker_click_listener, null, false);
        ((TextView) inflate.findViewById(R.id.title)).setText(R.string.choice_picker_click_listener_text);
        ListView listView = (ListView) inflate.findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, context.getResources().getStringArray(R.array.choice_picker_click_listener)));
        // 1 is ListView.CHOICE_MODE_SINGLE, so checking a row unchecks the previous one.
        listView.setChoiceMode(1);
        listView.setItemChecked(DialogHelper.selectedIndex, true);
        builder.customView = inflate;
        builder.setPositiveButton(R.string.button_ok, new DialogDismissListener());
        builder.setNegativeButton(R.string.snooze_dialog_fragment_negative, new DialogCancelListener());
        // Both buttons only dismiss the dialog, so OK and Cancel both reach the dismiss listener
        // set below.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Because cancel-on-touch-outside is on, an outside touch also ends in this listener, just
        // like either button.
        dialog.setOnDismissListener(new VisibilityDismissListener(callback));
        dialog.show();
        // The item listener is attached after show() and is given the dialog instance, so a row
        // click can act on the dialog that is on screen.
        listView.setOnItemClickListener(new PickerItemClickListener(dialog));
    }

    // The picker state handed to the dismiss listener, which applies the pick to this picker's views.
    public static final class CameraNameState implements DialogHelper.VisibilityState {
        public final ChoicePickerClickListener outer;

        public CameraNameState(ChoicePickerClickListener outer) {
            this.outer = outer;
        }
    }
}
