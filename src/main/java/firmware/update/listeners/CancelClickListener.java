/*
 * Click handler with an empty body, used for the time picker's cancel button.
 */
package firmware.update.listeners;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
