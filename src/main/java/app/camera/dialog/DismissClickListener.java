/*
 * Button handler that only dismisses the dialog, whichever button was pressed.
 */
package app.camera.dialog;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialog, int ignored) {
        dialog.dismiss();
    }
}
