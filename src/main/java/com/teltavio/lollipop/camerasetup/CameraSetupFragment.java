/*
 * A setup page fragment that inflates its layout and keeps references to its title, images,
 * animation, two buttons and an underlined troubleshooting link. Clicks go to listener objects
 * built with this fragment and a numeric code. Back presses are always consumed. While pending is
 * true, back clears it, hides the progress indicator and removes the activity's Wi-Fi scan timeout
 * task. Otherwise back asks the activity to show an error dialog.
 */
package com.teltavio.lollipop.camerasetup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltavio.lollipop.R;

import app.listeners.ViewClickDispatcher;
import app.listeners.ViewClickHandler;
import app.melvavex.ClickRouter;

import camerasetup.BaseSetupFragment;

@SuppressLint("ValidFragment")
public final class CameraSetupFragment extends BaseSetupFragment {
    public static final int DEFAULT_FLAGS = 0;

    public ImageView illustrationView;
    public TextView titleView;
    public TextView subtitleView;
    public LottieAnimationView animationView;
    public Button primaryButton;
    public Button secondaryButton;
    public TextView linkView;

    /**
     * Marks a progress state that the next back press cancels; onCreateView resets it to false.
     */
    public boolean pending = false;

    public FragmentListener dialogListener;

    public interface FragmentListener {
    }

    @Override
    public boolean isHandlingBack() {
        // Handle progress state first
        if (pending) {
            pending = false;
            setProgressVisible(false);
            CameraSetupActivity activity = (CameraSetupActivity) getActivity();
            // The activity's scanHandler may be null, in which case there is no timeout to remove.
            Handler handler = activity.scanHandler;
            if (handler != null) {
                // Removing the callback keeps wifiScanTimeoutTask from firing after the user has
                // already cancelled the progress state.
                handler.removeCallbacks(activity.wifiScanTimeoutTask);
            }
            return true;
        }

        // If the fragment is detached no dialog is shown, yet back is still reported as handled.
        if (getActivity() != null) {
            ((CameraSetupActivity) getActivity()).showErrorDialog(R.string.click_router_error);
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.camera_setup_fragment, container, false);

        titleView = (TextView) page.findViewById(R.id.title);
        subtitleView = (TextView) page.findViewById(R.id.subtitle);
        illustrationView = (ImageView) page.findViewById(R.id.illustration);
        animationView = (LottieAnimationView) page.findViewById(R.id.illustration2);
        primaryButton = (Button) page.findViewById(R.id.button_primary);
        // Each clickable view gets a different listener type and code: 18 for the primary button,
        // 14 for the secondary one and 17 for the link.
        primaryButton.setOnClickListener(new ViewClickHandler(this, 18));
        secondaryButton = (Button) page.findViewById(R.id.button_secondary);
        secondaryButton.setOnClickListener(new ClickRouter(this, 14));

        SpannableString underline = new SpannableString(getString(R.string.camera_setup_fragment_text));
        // The underline spans the whole string, from 0 to its length.
        underline.setSpan(new UnderlineSpan(), 0, underline.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        linkView = (TextView) page.findViewById(R.id.connection_troubleshooting);
        linkView.setOnClickListener(new ViewClickDispatcher(this, 17));
        linkView.setText(underline);

        // A newly created view always starts with progress hidden and nothing pending.
        pending = false;
        setProgressVisible(false);
        return page;
    }
}
