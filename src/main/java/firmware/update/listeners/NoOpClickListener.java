/*
 * Click handler with an empty body, used as the OK button of the time and error dialogs.
 */
package firmware.update.listeners;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
