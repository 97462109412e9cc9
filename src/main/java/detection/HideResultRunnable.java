package detection;

import android.view.View;

import com.teltavio.lollipop.diagnosis.DetectStateView;

/**
 * Posted once the result icon is shown: the progress ring and percentage it replaces are hidden.
 */
public final class HideResultRunnable implements Runnable {
    public final DetectStateView view;

    public HideResultRunnable(DetectStateView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.animator != null) {
            view.animator.cancel();
        }
        view.progressView.setVisibility(View.GONE);
        view.valueText.setVisibility(View.GONE);
    }
}
