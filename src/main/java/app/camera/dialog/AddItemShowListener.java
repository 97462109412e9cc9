/*
 * Sets up the positive button of an add-device dialog once the dialog has been shown. The button
 * starts disabled and is stored on the shared DialogHelper, so a text watcher such as
 * ButtonTextWatcher can enable it later. A click builds a device entry from the two text fields
 * and the selected type, passes it to the fragment behind the callback, which must be a
 * DeviceAddCallback, and opens a message dialog through DialogHelper.showDialog.
 */
package app.camera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.MessageDialog;
import camerasetup.DeviceAddCallback;
import camerasetup.DeviceEntry;

import java.util.Objects;

public final class AddItemShowListener implements DialogInterface.OnShowListener {
    public final DialogHelper helper;
    public final Context context;
    public final TextView titleView;
    public final MessageDialog dialog;
    public final TypedArray attrs;
    public final TextView tagView;
    public final DialogHelper.NameCallback callback;
    public final EditText input;

    @Override  // android.content.DialogInterface$OnShowListener
    public final void onShow(DialogInterface dialog) {
        DialogHelper.showKeyboardDelayed(helper, context, titleView);
        helper.button = this.dialog.getPositiveButton();
        // Stays disabled until a watcher finds input valid for its type.
        helper.button.setEnabled(false);
        helper.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The tag must hold an Integer index, or unboxing fails; resolveType turns that
                // index into a type number.
                int type = DialogHelper.resolveType(helper, attrs, (Integer) tagView.getTag());
                CharSequence title = titleView.getText();
                CharSequence message = input.getText();
                DeviceAddCallback addCallback = (DeviceAddCallback) callback;
                Objects.toString(title);
                Objects.toString(message);
                // An empty title adds nothing, but the dialog still closes below.
                if (!TextUtils.isEmpty(title)) {
                    // The entry takes its name from the title field and its type from the resolved
                    // index; the second field becomes its label.
                    DeviceEntry entry = new DeviceEntry(title.toString(), type, 0);
                    entry.label = message.toString();
                    addCallback.fragment.selectSession(entry);
                    DialogHelper.showDialog(addCallback.fragment.getContext(), "");
                }
                AddItemShowListener.this.dialog.dismiss();
            }
        });
    }

    public AddItemShowListener(
            DialogHelper helper,
            Context context,
            TextView titleView,
            MessageDialog dialog,
            TypedArray attrs,
            TextView tagView,
            DialogHelper.NameCallback callback,
            EditText input) {
        super();
        this.helper = helper;
        this.context = context;
        this.titleView = titleView;
        this.dialog = dialog;
        this.attrs = attrs;
        this.tagView = tagView;
        this.callback = callback;
        this.input = input;
    }
}
