/*
 * Forwards a popup menu selection on a video summary row to the owning view holder's action
 * callback, passing the chosen item id together with the summary the menu was built for.
 */
package videosummary;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.teltavio.lollipop.data.VideoSummary;

import kotlin.jvm.internal.Intrinsics;

public final class VideoSummaryMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final VideoSummaryViewHolder owner;
    /**
     * Fixed at construction, so every click reports this same summary.
     */
    public final VideoSummary videoSummary;

    public VideoSummaryMenuItemClickListener(VideoSummaryViewHolder videoSummaryViewHolder, VideoSummary videoSummary2) {
        this.owner = videoSummaryViewHolder;
        this.videoSummary = videoSummary2;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        VideoSummaryViewHolder videoSummaryViewHolder = this.owner;
        VideoSummary videoSummary2 = this.videoSummary;
        Intrinsics.checkNotNullParameter(videoSummaryViewHolder, "this$0");
        Intrinsics.checkNotNullParameter(videoSummary2, "$videoSummary");
        // The raw menu item id is passed on unchanged; the callback decides what each id means.
        videoSummaryViewHolder.getOnActionClick().invoke(menuItem.getItemId(), videoSummary2);
        // Returns true for every item id, so PopupMenu treats each click as handled.
        return true;
    }
}
