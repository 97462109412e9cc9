/*
 * Closes the dialog when its button is pressed, whatever button index is passed in.
 */
package app.camera.dialog;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
