/*
 * Stacks three children in a FrameLayout: a progress view, a centred percentage label and a hidden
 * result icon, added in that order so the icon draws on top. startAnimation plays an inflated
 * animator on the progress view, and setProgressValue updates the label. setDetectResult shows a
 * status icon, fades it in and then fades the progress view out through repeated Handler posts,
 * hiding the label. The handler is created in the constructor and bound to that thread's Looper.
 */
package com.teltavio.lollipop.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltavio.lollipop.R;
import detection.DetectionResult;
import com.teltavio.lollipop.utils.AnimationHelper;

/**
 * Contains circular progressing, text of percentage, result icon
 */
public class DetectStateView extends FrameLayout {
    private CustomProgress progressView;
    private TextView progressText;
    private ImageView resultIcon;
    private Animator enterAnimator;
    /**
     * Loaded afresh on each startAnimation call.
     */
    private int animatorResId = R.animator.circular_growth;
    private Handler handler;

    public DetectStateView(Context context) {
        super(context);
        init();
    }

    public DetectStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void addProgressView() {
        // Fills the whole view, so the progress view takes this view's size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressView = new CustomProgress(getContext());
        progressView.setLayoutParams(params);
        addView(progressView);
    }

    private void addResultIcon() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        resultIcon = new ImageView(getContext());
        resultIcon.setLayoutParams(params);
        resultIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(resultIcon);
        // Hidden until setDetectResult fades it in.
        resultIcon.setVisibility(GONE);
    }

    private void addProgressText() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        progressText = new CustomFontTextView(getContext());
        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressText.setLayoutParams(textLayoutParam);

        // 10 dp converted to pixels for the display density, used as padding on all four sides.
        int textMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
        progressText.setPadding(textMargin, textMargin, textMargin, textMargin);
        progressText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        progressText.setTextColor(ContextCompat.getColor(getContext(), R.color.wifi_signal_detection_connect));

        linearLayout.addView(progressText);
        addView(linearLayout);
    }

    /**
     * Maps status 0, 1 and 2 to the good, average and bad icons and any other value to no-wifi;
     * result must be non-null.
     */
    public void setDetectResult(DetectionResult result) {
        int resId;
        switch (result.status) {
            case 0:
                resId = R.drawable.detect_had_good_wifi;
                break;
            case 1:
                resId = R.drawable.detect_had_average_wifi;
                break;
            case 2:
                resId = R.drawable.detect_had_bad_wifi;
                break;
            default:
                resId = R.drawable.no_wifi;
        }
        resultIcon.setImageResource(resId);
        AnimationHelper.transitions.fadeIn(resultIcon);
        fadeOutProgress();
    }

    public void setProgressValue(String fontText) {
        SpannableStringBuilder span = new SpannableStringBuilder(fontText);
        span.append("%");
        // Only the number is enlarged threefold; for example "42" becomes "42%" with the digits at
        // 3x and the percent sign at normal size.
        span.setSpan(new RelativeSizeSpan(3f), 0, fontText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progressText.setText(span);
    }

    private void fadeOutProgress() {
        handler.post(new Runnable() {
            public void run() {
                progressText.setVisibility(GONE);
                // Each run hides the label, lowers alpha by 0.2 and reposts itself 50 ms later
                // while alpha is above zero, about five steps from 1. Alpha is then restored to 1
                // before hiding, so the next showing starts opaque.
                if (progressView.getAlpha() > 0.0f) {
                    progressView.setAlpha((float) (progressView.getAlpha() - 0.2));
                    handler.postDelayed(this, 50L);
                } else {
                    progressView.setAlpha(1f);
                    progressView.setVisibility(GONE);
                    progressView.clearAnimation();
                }
            }
        });
    }

    @SuppressLint("ResourceType")
    public void startAnimation(){
        // A new animator is loaded on each call; any earlier one is not cancelled here.
        enterAnimator = AnimatorInflater.loadAnimator(getContext(), animatorResId);
        enterAnimator.setTarget(progressView);
        enterAnimator.start();
    }


    private void init() {
        handler = new Handler();
        // Children are added in this order, so the result icon is last and drawn above the
        // progress view and label.
        addProgressView();
        addProgressText();
        addResultIcon();
    }
}
