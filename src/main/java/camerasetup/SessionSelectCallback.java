package camerasetup;

import app.camera.dialog.DialogHelper;
import com.teltavio.lollipop.camerasetup.SessionListFragment;

/**
 * Password dialog callback of the Wi-Fi list: the list fragment and the network the user picked.
 * The dialog's show listener stores the typed password on the entry and hands it to the fragment.
 */
public final class SessionSelectCallback implements DialogHelper.ShareCallback {
    public final SessionListFragment fragment;
    public final DeviceEntry entry;

    public SessionSelectCallback(SessionListFragment fragment, DeviceEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }
}
