/*
 * Reacts to the completion of a Play in-app review info request. On success it starts the review
 * flow on the activity, records in the activity's shared preferences that the review prompt was
 * shown, and logs an analytics event. A failed request does nothing, so the flag stays unset.
 */
package app.veltenia;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.teltavio.lollipop.veltenia.VelteNiaActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.repository.CameraPreferences;
import kotlin.jvm.internal.Intrinsics;

public final class ReviewRequestListener
  implements OnCompleteListener<ReviewInfo>
{
  public final ReviewManager manager;
  public final VelteNiaActivity activity;
  
  public ReviewRequestListener(ReviewManager manager, VelteNiaActivity activity)
  {
    this.manager = manager;
    this.activity = activity;
  }
  
  @Override
  public final void onComplete(Task<ReviewInfo> task)
  {
    ReviewManager reviewManager = manager;
    VelteNiaActivity velteNiaActivity = activity;
    Intrinsics.checkNotNullParameter(reviewManager, "$manager");
    Intrinsics.checkNotNullParameter(velteNiaActivity, "this$0");
    Intrinsics.checkNotNullParameter(task, "task");
    // Only a successful task carries a ReviewInfo, since getResult on a failed task would throw;
    // failures fall through without any side effect.
    if (task.isSuccessful())
    {
      reviewManager.launchReviewFlow(velteNiaActivity, (ReviewInfo)task.getResult());
      // The flag is written right after the flow is requested, without waiting on the Task that
      // launchReviewFlow returns. It is therefore set whether or not the user actually sees or
      // finishes the review, and apply() writes it asynchronously.
      SharedPreferences.Editor editor = velteNiaActivity.getComponent().getSp().edit();
      Intrinsics.checkNotNullExpressionValue(editor, "editor");
      editor.putBoolean("is_app_review_promoted", true);
      editor.apply();
      FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(velteNiaActivity);
      Intrinsics.checkNotNullExpressionValue(analytics, "getInstance(this)");
      Bundle bundle = new Bundle();
      bundle.putString("source", "Android");
      bundle.putString("screen_name", "sleep_video");
      analytics.logEvent("launch_app_review", bundle);
    }
  }
}
