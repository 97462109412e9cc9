/*
 * Sets up a name dialog once it has been shown: it opens the keyboard on the input, stores the
 * positive button on the shared DialogHelper in a disabled state, and on click applies the typed
 * text as the label of the pending session entry before selecting that entry. The callback is
 * declared as ShareCallback but is read as a SessionSelectCallback, whose fragment and entry it
 * uses.
 */
package app.camera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.ui.MessageDialog;
import camerasetup.SessionSelectCallback;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

import java.util.Objects;

public final class NameInputShowListener implements DialogInterface.OnShowListener {
    public final DialogHelper helper;
    public final Context context;
    public final EditText input;
    public final MessageDialog dialog;
    public final DialogHelper.ShareCallback callback;

    @Override
    public final void onShow(DialogInterface dialog) {
        DialogHelper.showKeyboardDelayed(helper, context, input);

        helper.button = this.dialog.getPositiveButton();
        // Stays disabled until a watcher such as ButtonTextWatcher accepts the text.
        helper.button.setEnabled(false);
        helper.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CharSequence text = input.getText();
                // The callback must be a SessionSelectCallback, or this cast throws.
                SessionSelectCallback labelCallback = (SessionSelectCallback) callback;
                CameraSetupActivity activity = labelCallback.fragment.setupActivity;
                // The setup activity may be absent, so the close button is hidden only when there
                // is one.
                if (activity != null) {
                    activity.closeButton.setVisibility(View.INVISIBLE);
                }
                Objects.toString(text);
                // The label is set before selectSession, so the selected entry already carries the
                // typed name.
                labelCallback.entry.label = text.toString();
                labelCallback.fragment.selectSession(labelCallback.entry);
                NameInputShowListener.this.dialog.dismiss();
            }
        });
    }

    public NameInputShowListener(DialogHelper helper, Context context, EditText input, MessageDialog dialog, DialogHelper.ShareCallback callback) {
        super();
        this.helper = helper;
        this.context = context;
        this.input = input;
        this.dialog = dialog;
        this.callback = callback;
    }

}
