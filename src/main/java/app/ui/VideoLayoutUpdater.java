/*
 * As a Runnable, sizes the children of a ZoomAndDragVideoView from that view's full and visible
 * dimensions. The preview image fills the view, and the dim overlay gets the given width and
 * height, centred by gravity 17. The left and right handles become strips as wide as the view,
 * placed with gravity 48 at the top and 80 at the bottom.
 */
package app.ui;

import android.widget.FrameLayout;
import com.teltavio.lollipop.R;

import com.teltavio.lollipop.widget.ZoomAndDragVideoView;

public final class VideoLayoutUpdater implements Runnable {
    public final ZoomAndDragVideoView view;
    public final int width;
    public final int height;

    public VideoLayoutUpdater(ZoomAndDragVideoView zoomAndDragVideoView, int width, int height) {
        this.view = zoomAndDragVideoView;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        android.widget.FrameLayout.LayoutParams layoutParams;
        android.widget.FrameLayout.LayoutParams layoutParams2;
        android.widget.FrameLayout.LayoutParams layoutParams3;
        // The strip height comes from a dimension resource, truncated to whole pixels.
        final int n8 = (int) view.context.getResources().getDimension(R.dimen.video_layout_updater);
        final ZoomAndDragVideoView view3 = view;
        final int n9 = view3.viewWidth - view3.visibleWidth;
        final int topMargin = view3.topOffset;
        final int bottomMargin = view3.viewHeight - view3.visibleHeight;
        view.previewImage.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        layoutParams3 = new FrameLayout.LayoutParams(this.width, this.height, 17);
        view.dimOverlay.setLayoutParams(layoutParams3);
        layoutParams = new FrameLayout.LayoutParams(view.viewWidth, n8, 48);
        // The top strip is pushed down by topOffset and inset on the right by the hidden width.
        // Example: viewWidth 1080 and visibleWidth 900 give a 180 px right margin.
        layoutParams.setMargins(0, topMargin, n9, 0);
        view.leftHandle.setLayoutParams(layoutParams);
        // The bottom strip is lifted by the hidden height. For example, viewHeight 1920 and
        // visibleHeight 1600 give a 320 px bottom margin.
        layoutParams2 = new FrameLayout.LayoutParams(view.viewWidth, n8, 80);
        layoutParams2.setMargins(0, 0, 0, bottomMargin);
        view.rightHandle.setLayoutParams(layoutParams2);
    }
}
