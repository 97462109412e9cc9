/*
 * A loading indicator built from an inflated layout with two images, where the first image spins
 * while refreshing. The constructor reads optional attributes (auto-start, size mode and both
 * image resources), sets the images and then starts spinning if auto-start is on. setRefreshing
 * starts or stops the animation and records the state. setVisibility ties spinning to visibility,
 * and setSizeMode resizes the inflated child and the first image from dimension resources.
 */
package com.teltavio.lollipop.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltavio.lollipop.R;

public class LollipopRefreshView extends LinearLayout {

    public ImageView firstImage;
    public ImageView secondImage;
    public int firstImageResource = R.drawable.icon_progress_top;
    public int secondImageResource = R.drawable.icon_progress_bg;
    public Animation spinAnimation;
    public int animationResource = com.teltavio.lollipop.R.anim.refresh_spin;
    public boolean refreshing = false;
    public SizeMode sizeMode = SizeMode.NORMAL;
    public boolean autoStart = false;

    public LollipopRefreshView(Context context) {
        // Both shorter constructors chain to the three-argument one, so all setup happens there.
        this(context, null);
    }

    public LollipopRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LollipopRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        // The layout is inflated without attaching and then added, so the inflated root is always
        // child 0, which applySizeMode resizes.
        View view = LayoutInflater.from(context).inflate(R.layout.lollipop_refresh_view, this, false);
        firstImage = view.findViewById(R.id.lollipopRefreshFirstImage);
        secondImage = view.findViewById(R.id.lollipopRefreshSecondImage);

        addView(view);

        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LollipopRefreshView);
            // Attribute indices are 0 for the auto-start flag, 2 for the size mode text, 3 for the
            // first image and 1 for the second image. Missing image attributes keep the default
            // drawables.
            autoStart = typedArray.getBoolean(0, false);
            String sizeModeString = typedArray.getString(2);
            firstImageResource = typedArray.getResourceId(3, R.drawable.icon_progress_top);
            secondImageResource = typedArray.getResourceId(1, R.drawable.icon_progress_bg);
            typedArray.recycle();
            // Only the exact lowercase text "small" selects SMALL. Any other value, or none, keeps
            // NORMAL, and in that case no resize is applied, so the inflated layout sizes stay.
            if(SizeMode.SMALL.name().toLowerCase().equals(sizeModeString)) {
                this.sizeMode = SizeMode.SMALL;
                applySizeMode();
            }
        }

        firstImage.setImageResource(firstImageResource);
        secondImage.setImageResource(secondImageResource);

        // refreshing is still false here, so this starts the spin only when autoStart is true.
        setRefreshing(autoStart);
    }

    public enum SizeMode {
        NORMAL,
        SMALL
    }

    @SuppressLint("ResourceType")
    public final void setRefreshing(boolean refreshing) {
        // Asking for the current state does nothing, so a spin that is already running is not
        // restarted.
        if(this.refreshing == refreshing) return;
        if(refreshing) {
            // A fresh animation is loaded on every start, and fill-after keeps the image at its
            // final animated state when the animation ends.
            spinAnimation = AnimationUtils.loadAnimation(getContext(), animationResource);
            spinAnimation.setFillAfter(true);
            firstImage.startAnimation(spinAnimation);
        } else {
            firstImage.clearAnimation();
        }
        this.refreshing = refreshing;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE stops the spin, and VISIBLE restarts it only if autoStart is set. INVISIBLE leaves
        // the current state as it is.
        switch (visibility) {
            case GONE:
                setRefreshing(false);
                break;
            case VISIBLE:
                setRefreshing(autoStart);
                break;
        }
    }

    public void setSizeMode(SizeMode sizeMode) {
        this.sizeMode = sizeMode;
        applySizeMode();
    }

    public final void applySizeMode() {

        Context context = getContext();
        LayoutParams lp;
        switch (sizeMode) {
            case SMALL:
                // Dimension resources are returned in pixels and cut to whole numbers for the
                // layout size.
                lp = new LayoutParams((int) (context.getResources().getDimension(R.dimen.lollipop_refresh_view_4)), (int) (context.getResources().getDimension(R.dimen.lollipop_refresh_view_3)));
                break;
            case NORMAL:
                lp = new LayoutParams((int) (context.getResources().getDimension(R.dimen.lollipop_refresh_view_2)), (int) (context.getResources().getDimension(R.dimen.lollipop_refresh_view)));
                break;
            default:
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                break;
        }
        // The same width and height go to both the inflated root and the first image; the second
        // image's size is left to the layout.
        getChildAt(0).setLayoutParams(lp);
        firstImage.getLayoutParams().width = lp.width;
        firstImage.getLayoutParams().height = lp.height;
    }

    public void setImageResource(int firstSrc) {
        // Only the field changes; the first ImageView is not updated by this call.
        firstImageResource = firstSrc;
    }
}
