/*
 * Video player view on top of ZoomAndDragLayout that builds its own children in init: a
 * TextureView for the video, a preview image, drag handles, a transparent tap overlay, play and
 * fullscreen buttons, and a sound controls box. onSizeChanged records the view's size, and
 * LayoutChangeListener records the video's bounds on the texture view; the button and controls
 * layouts use both to stay inside the visible video. Button clicks reach VideoControlListener
 * through primaryMode and secondaryMode, which setAutoStart and setPortrait set. setListener uses
 * the buttons that init creates, so init must run first.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teltavio.lollipop.R;

import app.ui.VideoLayoutUpdater;
import com.bumptech.glide.Glide;

public class ZoomAndDragVideoView extends ZoomAndDragLayout {
    /**
     * The click handlers read this field on each click, so replacing it or setting it to null
     * later takes effect without re-registering them.
     */
    public VideoControlListener listener;

    /**
     * Mode 1 maps to play and 2 to pause on the play button; 4 maps to collapse and 5 to expand on
     * the fullscreen button. Any other mode value makes a click do nothing.
     */
    public void setListener(VideoControlListener listener) {
        this.listener = listener;
        playButton.setOnClickListener(v -> {
            if (ZoomAndDragVideoView.this.listener == null) return;
            switch (primaryMode) {
                case 1:
                    ZoomAndDragVideoView.this.listener.onPlayRequested();
                    break;
                case 2:
                    ZoomAndDragVideoView.this.listener.onPauseRequested();
                    break;
            }
        });
        fullscreenButton.setOnClickListener(v -> {
            if (ZoomAndDragVideoView.this.listener == null) return;
            switch (secondaryMode) {
                case 4:
                    ZoomAndDragVideoView.this.listener.onCollapseRequested();
                    break;
                case 5:
                    ZoomAndDragVideoView.this.listener.onExpandRequested();
                    break;
            }
        });
        // Returning false means the controls box never consumes a touch, so touches on it go
        // through normal handling.
        controlsContainer.setOnTouchListener((v, event) -> false);
    }

    /**
     * The same placeholder shows while the image loads and when loading fails;
     * Glide.with(previewImage) ties the request to that view.
     */
    public void setVideoPreview(String videoPreviewUrl) {
        Glide.with(previewImage)
                .load(videoPreviewUrl)
                .placeholder(R.drawable.video_placeholder)
                .error(R.drawable.video_placeholder)
                .into(previewImage);
    }

    /**
     * Registered on textureView in init, so v, left, top, right and bottom describe the video
     * surface inside this layout.
     */
    public final class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            //v is textureview
            topOffset = (top < 0)? 0: top;
            // This clamps the video's right and bottom edges to the view size. Example: with
            // viewWidth 1080 and right 900, visibleWidth is 900; with right 1200 it is 1080.
            // Before the first onSizeChanged, viewWidth is 0, so this gives 0.
            visibleWidth = (viewWidth > right)?right:viewWidth;
            visibleHeight = (viewHeight > bottom)?bottom:viewHeight;

            // Both sizes are zero before the surface has been laid out, and then no update is
            // posted.
            int videoWidth = right - left;
            int videoHeight = bottom - top;
            if(videoHeight != 0 && videoWidth != 0){
                // post queues the VideoLayoutUpdater on the UI thread, so it runs after this
                // layout callback and not inside it.
                post(new VideoLayoutUpdater(ZoomAndDragVideoView.this, videoWidth, videoHeight));
            }

            // These read the topOffset and visible sizes set above, so they must stay after those
            // assignments.
            updatePlayButtonLayout();
            updateFullscreenButtonLayout();
            updateControlsLayout();
        }
    }

    public ZoomAndDragVideoView(Context context) {
        super(context);
    }

    public ZoomAndDragVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomAndDragVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are added in a fixed order, and that order sets drawing order: video at the back,
     * then the preview, the handles, the tap overlay, the two buttons and the controls box on top.
     */
    @Override
    public final void init() {
        super.init();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        textureView = new TextureView(context);
        playButton = new ImageView(context);
        fullscreenButton = new ImageView(context);
        controlsContainer = new FrameLayout(context);
        leftHandle = new ImageView(context);
        rightHandle = new ImageView(context);
        previewImage = new ImageView(context);
        dimOverlay = new View(context);

        setBackgroundResource(R.color.semi_transparent);

        addView(textureView);
        // Gives the texture view to the base layout as its zoom-and-drag target.
        setZoomAndDragView(textureView);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        textureView.setLayoutParams(layoutParams);
        textureView.addOnLayoutChangeListener(new LayoutChangeListener());

        // getDimension returns pixels as a float; the cast truncates any fraction.
        iconPadding = (int) this.context.getResources().getDimension(R.dimen.icon_padding);
        buttonPaddingX = (int) this.context.getResources().getDimension(R.dimen.video_icon_horizontal_gap);
        buttonMarginEnd = (int) this.context.getResources().getDimension(R.dimen.icon_margin);
        previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // This works out the largest 16:9 box that fits the display. Example: on a 1080x1920
        // display, ratioWidth is 3413 and ratioHeight is 607, so the overlay is 1080x607, centred.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        final float ratio = 16/9f;
        final int ratioWidth = (int)(height * ratio);
        final int ratioHeight = (int)(width / ratio);
        final int overlayWidth = (ratioWidth<width)?ratioWidth:width;
        final int overlayHeight = (ratioHeight<height)?ratioHeight:height;
        LayoutParams dimOverlayParams = new LayoutParams(
                overlayWidth,
                overlayHeight,
                Gravity.CENTER
        );
        dimOverlay.setLayoutParams(dimOverlayParams);
        dimOverlay.setBackgroundResource(R.color.full_transparent);
        // The overlay is transparent but catches clicks over that box; they go to onOverlayTapped
        // only while tapEnabled is true.
        dimOverlay.setOnClickListener(v -> {
            if (tapEnabled && listener != null){
                listener.onOverlayTapped();
            }
        });



        leftHandle.setScaleType(ImageView.ScaleType.FIT_XY);
        rightHandle.setScaleType(ImageView.ScaleType.FIT_XY);
        leftHandle.setImageResource(R.drawable.drag_left);
        rightHandle.setImageResource(R.drawable.drag_right);


        addView(previewImage);
        addView(leftHandle);
        addView(rightHandle);
        addView(dimOverlay);

        playButton.setScaleType(ImageView.ScaleType.CENTER);
        playButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        addView(playButton);
        // topOffset is still 0 here; the first layout change of the texture view places the button
        // again.
        updatePlayButtonLayout();
        playButton.setVisibility(VISIBLE);

        fullscreenButton.setScaleType(ImageView.ScaleType.CENTER);
        fullscreenButton.setPadding(buttonPaddingX, iconPadding, buttonPaddingX, iconPadding);
        addView(fullscreenButton);
        updateFullscreenButtonLayout();
        fullscreenButton.setVisibility(VISIBLE);

        inflater.inflate(R.layout.bottombar_expand, null, false);
        inflater.inflate(R.layout.bottombar_collapse, null, false);
        // Inflated with no parent, so the root's layout params from XML are not applied;
        // controlsContainer then holds it as its only child.
        controlsView = inflater.inflate(R.layout.bottombar_play_zoom_drag, null, false);
        controlsSize = (int) this.context.getResources().getDimension(R.dimen.controls_size);

        addView(controlsContainer);
        updateControlsLayout();
        // The box stays hidden until setSoundEnabled makes it visible.
        controlsContainer.setVisibility(GONE);
        controlsContainer.removeAllViews();
        controlsContainer.addView(controlsView);
    }

    @Override
    public final void onTap() {
        // Uses the same gate as the overlay click, so tapEnabled false or a null listener silences
        // both.
        if (!tapEnabled || listener == null)return;
        listener.onOverlayTapped();
    }

    private void updatePlayButtonLayout() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        // No end margin, so this button sits at the view's right edge at the video's top offset.
        lp.setMargins(0, topOffset, 0, 0);
        playButton.setLayoutParams(lp);
    }

    public final void updateFullscreenButtonLayout() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        // Moves the button left onto the video's right edge. Example: viewWidth 1080 and
        // visibleWidth 900 give 180 plus buttonMarginEnd.
        int marginEnd = viewWidth - visibleWidth;
        lp.setMargins(0, topOffset, marginEnd + buttonMarginEnd, 0);
        fullscreenButton.setLayoutParams(lp);
    }

    public final void updateControlsLayout() {
        LayoutParams lp = new LayoutParams(controlsSize, controlsSize, Gravity.BOTTOM | Gravity.RIGHT);
        // Lifts the box onto the video's bottom edge. Example: viewHeight 1000 and visibleHeight
        // 800 give a 200 pixel bottom margin.
        lp.setMargins(0, 0, 0, viewHeight - visibleHeight);
        controlsContainer.setLayoutParams(lp);
    }

    public TextureView getVideoTextureView() {
        return textureView;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // LayoutChangeListener and the layout methods read these as the upper bounds for the
        // visible video size.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Hides the play and fullscreen buttons while a player overlay (loading or retry) covers the
     * video.
     */
    public void setOverlayShowing(boolean showing) {
        playButton.setVisibility(showing ? GONE : VISIBLE);
        fullscreenButton.setVisibility(showing ? GONE : VISIBLE);
    }

    /**
     * Keeps the preview image over the video while it loads.
     */
    public void setLoading(boolean loading) {
        previewImage.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Shows the sound state in the controls box: the unmute icon while sound plays, else the mute
     * icon.
     */
    public void setSoundEnabled(boolean enabled) {
        controlsContainer.setBackgroundResource(enabled ? R.drawable.icon_video_unmute : R.drawable.icon_video_mute);
        // Calling this is the only way in this class to show the controls box that init hides.
        controlsContainer.setVisibility(VISIBLE);
    }

    /**
     * In portrait the fullscreen button asks to expand (mode 5), in landscape to collapse (mode 4).
     */
    public void setPortrait(boolean portrait) {
        secondaryMode = portrait ? 5 : 4;
    }

    /**
     * A video that starts by itself is playing, so the play button asks to pause (mode 2);
     * otherwise it asks to play (mode 1).
     */
    public void setAutoStart(boolean autoStart) {
        primaryMode = autoStart ? 2 : 1;
    }

    /**
     * Fullscreen, playback and zoom callbacks, implemented by the older player screens.
     */
    public interface ZoomListener {
        void enterFullscreen();
        void exitFullscreen();
        void onPlaybackStarted();
        void onPlaybackStopped();
        void onPlaybackCompleted();
        void onZoomStarted();
        void onZoomEnded();
    }

    /**
     * The first four methods come from the two buttons, chosen by mode; onOverlayTapped comes from
     * the overlay click or onTap.
     */
    public interface VideoControlListener {
        public void onPlayRequested();
        public void onPauseRequested();
        public void onExpandRequested();
        public void onCollapseRequested();
        public void onOverlayTapped();
    }

    public TextureView textureView;
    public ImageView playButton;
    public ImageView fullscreenButton;
    public FrameLayout controlsContainer;
    public ImageView leftHandle;
    public ImageView rightHandle;
    public ImageView previewImage;
    public View dimOverlay;


    public View controlsView;
    public int iconPadding;
    public int buttonPaddingX;
    public int buttonMarginEnd;
    public int controlsSize;

    public int viewWidth = 0;
    public int viewHeight = 0;
    public int visibleWidth;
    public int visibleHeight;
    /**
     * topOffset and the two visible sizes are set only by LayoutChangeListener, and they stay 0
     * until the video is first laid out.
     */
    public int topOffset;

    /**
     * 3 and 6 match no case in the click handlers, so the buttons do nothing until setAutoStart
     * and setPortrait are called.
     */
    public int primaryMode = 3;
    public int secondaryMode = 6;
    public boolean tapEnabled = true;
    
    /**
     * Never intercepts, so each touch is dispatched to the child views first.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

}
