/*
 * Handles the result of asking for review info: on success it shows the in-app review flow over
 * the camera activity, records in shared preferences that the review was promoted, and logs an
 * analytics event. The manager and activity are stored as Object and cast back in onComplete, so
 * passing other types fails there with ClassCastException.
 */
package app.cameraview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.teltavio.lollipop.cameraview.CameraActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import kotlin.jvm.internal.Intrinsics;

/**
 * Completion of the in-app review request. Action 0 is the only handler; manager is the review
 * manager and activity the camera activity.
 */
public final class ReviewCompleteListener implements OnCompleteListener {
    public final int action;
    public final Object manager;
    public final Object activity;

    public ReviewCompleteListener(Object manager, Object activity, int action) {
        this.action = action;
        this.manager = manager;
        this.activity = activity;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        // Values other than 0 fall through the switch and do nothing.
        switch (this.action) {
            case 0:
                ReviewManager reviewManager = (ReviewManager) this.manager;
                CameraActivity cameraActivity = (CameraActivity) this.activity;
                Intrinsics.checkNotNullParameter(reviewManager, "$manager");
                Intrinsics.checkNotNullParameter(cameraActivity, "this$0");
                Intrinsics.checkNotNullParameter(task, "task");
                // A failed request returns without writing the preference, so
                // is_app_review_promoted keeps its earlier value.
                if (task.isSuccessful()) {
                    // The task launchReviewFlow returns is not awaited, so the flag and the event
                    // below are written as soon as the flow is requested, not when the user
                    // finishes it.
                    reviewManager.launchReviewFlow(cameraActivity, (ReviewInfo) task.getResult());
                    SharedPreferences.Editor edit = cameraActivity.getViewModel().getPreferences().getSharedPreferences().edit();
                    Intrinsics.checkNotNullExpressionValue(edit, "editor");
                    edit.putBoolean("is_app_review_promoted", true);
                    // apply writes the preference asynchronously and reports no error to the
                    // caller.
                    edit.apply();
                    FirebaseAnalytics instance = FirebaseAnalytics.getInstance(cameraActivity);
                    Intrinsics.checkNotNullExpressionValue(instance, "getInstance(this)");
                    Bundle bundle = new Bundle();
                    // Event parameters are the platform source and the screen name dashboard.
                    bundle.putString("source", "Android");
                    bundle.putString("screen_name", "dashboard");
                    instance.logEvent("launch_app_review", bundle);
                    return;
                }
                return;
        }
    }
}
