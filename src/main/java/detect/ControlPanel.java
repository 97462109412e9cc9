package detect;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.teltavio.lollipop.R;

/**
 * The buttons under the network diagnosis: retry and quit while a result is open, live view and
 * history once the camera is reachable. While a diagnosis runs, countdownRunnable keeps the
 * result buttons disabled; DetectActivity enables them again when it finishes.
 */
public class ControlPanel {
    public final Handler handler = new Handler();
    public final Button retryButton;
    public final Button quitButton;
    public final Button liveViewButton;
    public final Button historyButton;

    public final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            retryButton.setEnabled(false);
            liveViewButton.setEnabled(false);
            historyButton.setEnabled(false);
        }
    };

    public ControlPanel(View container) {
        retryButton = container.findViewById(R.id.button_retry);
        quitButton = container.findViewById(R.id.button_detect_quit);
        liveViewButton = container.findViewById(R.id.button_go_live);
        historyButton = container.findViewById(R.id.button_detect_history);
        final Activity activity = (Activity) container.getContext();
        // Retry runs the whole diagnosis again; quit and the two result buttons leave this screen
        // for the camera screen it was opened from.
        retryButton.setOnClickListener(v -> activity.recreate());
        quitButton.setOnClickListener(v -> activity.finish());
        liveViewButton.setOnClickListener(v -> activity.finish());
        historyButton.setOnClickListener(v -> activity.finish());
    }

    public void showRetryAndQuitButtons() {
        retryButton.setVisibility(View.VISIBLE);
        quitButton.setVisibility(View.VISIBLE);
        liveViewButton.setVisibility(View.GONE);
        historyButton.setVisibility(View.GONE);
    }

    public void showProgressButtons() {
        retryButton.setVisibility(View.GONE);
        quitButton.setVisibility(View.GONE);
        liveViewButton.setVisibility(View.VISIBLE);
        historyButton.setVisibility(View.VISIBLE);
    }
}
