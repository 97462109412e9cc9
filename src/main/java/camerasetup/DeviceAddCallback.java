package camerasetup;

import app.camera.dialog.DialogHelper;
import com.teltavio.lollipop.camerasetup.SessionListFragment;

/**
 * Callback of the "add network" dialog: the Wi-Fi list fragment that receives the network typed in
 * by hand.
 */
public final class DeviceAddCallback implements DialogHelper.NameCallback {
    public final SessionListFragment fragment;

    public DeviceAddCallback(SessionListFragment fragment) {
        this.fragment = fragment;
    }
}
