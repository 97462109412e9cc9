package detect;

import com.teltavio.lollipop.diagnosis.DetectActivity;

/**
 * Redraws the diagnosis result once it is known (posted to the UI thread by finishDetect).
 */
public final class ResultRefresher implements Runnable {
    public final DetectActivity activity;

    public ResultRefresher(DetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resultLayout.invalidate();
        activity.stateView.invalidate();
    }
}
