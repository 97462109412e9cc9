package camerasetup;

import android.view.View;
import com.teltavio.lollipop.R;

import com.teltavio.lollipop.camerasetup.CameraSetupHelpActivity;
import com.teltavio.lollipop.camerasetup.SessionListFragment;

/**
 * Footer of the Wi-Fi list, shown when networks the camera cannot use were left out: opens the
 * Wi-Fi setup help.
 */
public final class FooterClickListener implements View.OnClickListener {
    public final SessionListFragment fragment;

    public FooterClickListener(SessionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getActivity() != null) {
            CameraSetupHelpActivity.Companion.start(fragment.getActivity(), 1, R.string.help_click_listener_text);
        }
    }
}
