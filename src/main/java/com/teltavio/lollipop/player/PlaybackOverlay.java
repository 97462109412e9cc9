/*
 * Adds two centred views to the given root, both hidden at first: a spinner, and a vertical panel
 * of a message over a retry button. showLoading and the two retry methods switch them on and off.
 * Showing either one hides the other, while hiding one leaves the other as it was. The two retry
 * methods differ only in the message text.
 */
package com.teltavio.lollipop.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltavio.lollipop.R;

/**
 * Loading spinner and retry panel laid over a player's video, built into the given overlay root.
 * Showing one hides the other.
 */
public class PlaybackOverlay {
    private final ProgressBar loadingView;
    private final LinearLayout retryPanel;
    private final TextView retryMessage;
    private final Button retryButton;

    public PlaybackOverlay(Context context, View root) {
        // The root must be a ViewGroup or the cast throws. The FrameLayout params centre the views
        // only when the root is a FrameLayout.
        ViewGroup container = (ViewGroup) root;
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        container.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        retryPanel = new LinearLayout(context);
        retryPanel.setOrientation(LinearLayout.VERTICAL);
        retryPanel.setGravity(Gravity.CENTER);
        retryMessage = new TextView(context);
        retryButton = new Button(context);
        retryButton.setText(R.string.retry);
        retryPanel.addView(retryMessage);
        retryPanel.addView(retryButton);
        retryPanel.setVisibility(View.GONE);
        container.addView(retryPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setRetryClickListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    /**
     * Hiding the spinner does not bring back the retry panel.
     */
    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            retryPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The retry panel after a failure while retries still run.
     */
    public void showRetry(boolean show) {
        showRetryPanel(show, R.string.error_and_retry);
    }

    /**
     * The retry panel once the retry window has run out.
     */
    public void showRetryExpired(boolean show) {
        showRetryPanel(show, R.string.common_fail_retry);
    }

    private void showRetryPanel(boolean show, int messageId) {
        retryMessage.setText(messageId);
        // Example: showRetry(true) after showLoading(true) shows the panel with error_and_retry
        // and hides the spinner. A following showRetry(false) then leaves both views hidden.
        retryPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
