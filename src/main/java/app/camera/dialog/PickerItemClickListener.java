/*
 * Records the tapped list position in DialogHelper.selectedIndex and then closes the picker
 * dialog, so a dismiss handler can read that index.
 */
package app.camera.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public final class PickerItemClickListener implements AdapterView.OnItemClickListener {
    public final Dialog dialog;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        DialogHelper.selectedIndex = index;
        this.dialog.dismiss();
    }

    public PickerItemClickListener(Dialog dialog) {
        super();
        this.dialog = dialog;
    }
}
