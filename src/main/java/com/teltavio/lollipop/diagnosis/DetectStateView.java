/*
 * Shows a detection step's progress or its result. A progress view, a centered percentage text and
 * a result icon are stacked in that order, so the icon covers the others once visible.
 * setProgressValue updates the text. setDetectResult picks an icon from the result status,
 * animates it in and posts a HideResultRunnable for this view to the handler.
 */
package com.teltavio.lollipop.diagnosis;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import com.teltavio.lollipop.R;

import com.teltavio.lollipop.widget.CustomFontTextView;
import com.teltavio.lollipop.widget.CustomProgress;

import detection.DetectionResult;
import detection.HideResultRunnable;

public class DetectStateView extends FrameLayout {

  public CustomFontTextView valueText;

  public ImageView resultIcon;
  public CustomProgress progressView;
  public Animator animator;
  public Handler handler;
  public int defaultIconId = R.animator.detect_state_view;

  public DetectStateView(Context context) {
    super(context);
    initViews();
  }

  public DetectStateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public final void initViews() {
    // Handler() binds to the looper of the thread that builds the view, so construction needs a
    // looper thread, normally the main thread. setDetectResult's posts run there.
    handler = new Handler();

    progressView = new CustomProgress(getContext());
    LayoutParams progressLayoutParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    );
    progressView.setLayoutParams(progressLayoutParams);
    addView(progressView);

    LayoutParams layoutParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    );
    LinearLayout textViewContainer = new LinearLayout(getContext());
    textViewContainer.setLayoutParams(layoutParams);
    textViewContainer.setOrientation(LinearLayout.HORIZONTAL);
    textViewContainer.setGravity(Gravity.CENTER);

    valueText = new CustomFontTextView(getContext());
    LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    );
    valueText.setLayoutParams(textViewLayoutParams);
    // Converts 10 dp to pixels for the current density, e.g. 20 px at density 2.0, and applies it
    // to all four sides.
    int padding =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    valueText.setPadding(padding, padding, padding, padding);
    valueText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    valueText.setTextColor(ContextCompat.getColor(getContext(), R.color.data_history_activity));
    textViewContainer.addView(valueText);

    addView(textViewContainer);

    LayoutParams params = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    );
    resultIcon = new ImageView(getContext());
    resultIcon.setLayoutParams(params);
    resultIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    addView(resultIcon);
    // Stays hidden until setDetectResult supplies an image.
    resultIcon.setVisibility(GONE);
  }

  public void setDetectResult(DetectionResult result) {
    int iconId;
    // Status 0, 1 and 2 each pick a drawable. Any other value gets the network-fail drawable.
    switch (result.status) {
      case 0:
        iconId = R.drawable.detect_result_indoor;
        break;
      case 1:
        iconId = R.drawable.detect_result_outdoor;
        break;
      case 2:
        iconId = R.drawable.detect_result_privacy;
        break;
      default:
        iconId = R.drawable.detect_result_network_fail;
    }
    resultIcon.setImageResource(iconId);
    resultIcon.startAnimation(AnimationUtils.loadAnimation(resultIcon.getContext(), com.teltavio.lollipop.R.anim.detect_result_icon_in));
    resultIcon.setVisibility(VISIBLE);
    // Posted without delay, so the runnable runs on a later pass of the handler's queue, after
    // this method returns.
    handler.post(new HideResultRunnable(this));
  }

  public void setProgressValue(String v) {
    SpannableStringBuilder ssb = new SpannableStringBuilder(v);
    ssb.append("%");
    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(3.0f);
    // Only the digits are enlarged, to three times the 12 sp base. The appended "%" keeps the base
    // size, so "42" shows as 36 sp digits followed by a 12 sp "%".
    ssb.setSpan(sizeSpan, 0, v.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    valueText.setText(ssb);
  }
}
