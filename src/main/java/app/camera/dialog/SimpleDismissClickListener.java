/*
 * Button handler that only dismisses its dialog and ignores which button was pressed.
 */
package app.camera.dialog;

import android.content.DialogInterface;

public final class SimpleDismissClickListener implements DialogInterface.OnClickListener {
    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialog, int ignored) {
        dialog.dismiss();
    }
}
