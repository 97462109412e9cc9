/*
 * Observes LiveData for the gallery detail, timeline and sleep video screens in one class, with
 * caseId choosing the branch and how first, second and the value are cast. Branch 0 applies a new
 * gallery selection to the detail pager and its age and date labels, then records it in the
 * fragment's selectedGallery, which ScreenStateObserver's branch 0 reads when it rebuilds the
 * pages. Branch 1 switches the timeline between moment and event mode, recomposes its items and
 * updates the filter icon and moment ad. Every other caseId moves the sleep video time picker and
 * player to a new position.
 */
package app.melvavex;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.cameraview.CameraViewModel;
import app.media.AppUtils;
import com.teltavio.lollipop.databinding.SleepVideoBinding;
import com.google.android.exoplayer2.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;
import app.veltenia.SleepVideoViewModel;
import app.service.ServiceType;
import kotlin.Pair;
import app.util.MiscUtils;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.data.MelvaVex;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.veltenia.SleepVideoFragment;
import com.teltavio.lollipop.widget.FixedViewPager;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class ViewStateObserver implements Observer {
    // Selects which screen's observer logic runs
    public final int caseId;
    /**
     * The fragment for branches 0 and 1; the view model for the default branch.
     */
    public final Object first;
    /**
     * The view model for branches 0 and 1; the fragment for the default branch.
     */
    public final Object second;

    public ViewStateObserver(Object first, Object second, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        long elapsed;
        double d;
        switch (this.caseId) {
            case 0:
                final Object detailFragment = this.first;
                MelvaVexViewModel melvaVexViewModel = (MelvaVexViewModel) this.second;
                final MelvaVex melvaVex = (MelvaVex) value;
                Intrinsics.checkNotNullParameter((MelvaVexDetailFragment) detailFragment, "this$0");
                Intrinsics.checkNotNullParameter(melvaVexViewModel, "$this_apply");
                Objects.toString(melvaVex);
                // A null selection closes the detail screen; the null is still stored in
                // selectedGallery below.
                if (melvaVex == null) 
                ((MelvaVexDetailFragment) detailFragment).dismiss();
                

                if (melvaVex != null) {
                    // The pager follows the entry's place in galleries, which is -1 if the entry
                    // is not there yet; ScreenStateObserver's branch 0 later moves the pager to
                    // the stored selection when it rebuilds the pages. The age label is built from
                    // the entry's creation time.
                    int index = ((MelvaVexDetailFragment) detailFragment).galleries.indexOf(melvaVex);
                    ((FixedViewPager) ((MelvaVexDetailFragment) detailFragment).findCachedView(R.id.viewpager_baby_gallery_detail)).setCurrentItem(index, false);
                    
                    ((TextView) ((MelvaVexDetailFragment) detailFragment).findCachedView(R.id.textview_baby_gallery_baby_age)).setText(
            
                    	MiscUtils.formatAgeDifference(
        
                    	null, Long.valueOf(melvaVex.getMediaCreatedAt())));
                    
                    // getMediaCreatedAt is used as epoch milliseconds, as Date(long) expects, and
                    // is formatted as abbreviated month, two-digit day and four-digit year.
                    DateFormat dateFormat = MiscUtils.createDateFormat("MMM dd, yyyy");
                    ((TextView) ((MelvaVexDetailFragment) detailFragment).findCachedView(R.id.textview_baby_gallery_baby_photo_time)).setText(dateFormat.format(new Date(melvaVex.getMediaCreatedAt())));
                }
                ((MelvaVexDetailFragment) detailFragment).selectedGallery = melvaVex;
                return;
            case 1:
                Object timelineFragment = this.first;
                CameraViewModel cameraViewModel = (CameraViewModel) this.second;
                Boolean bool = (Boolean) value;
                Intrinsics.checkNotNullParameter((TimelineFragment) timelineFragment, "this$0");
                Intrinsics.checkNotNullParameter(cameraViewModel, "$this_apply");
                // True means moment mode: the moment title is shown, the event title is hidden,
                // and the two buttons get opposite selected states. Any of these views that the
                // lookup does not find is skipped.
                View momentTitle = ((TimelineFragment) timelineFragment).findCachedView(R.id.layout_moment_title);
                if (momentTitle != null) {
                    // A null value throws here rather than being treated as false.
                    Intrinsics.checkNotNullExpressionValue(bool, "it");
                    momentTitle.setVisibility(bool.booleanValue() ? 0 : 8);
                }
                View eventTitle = ((TimelineFragment) timelineFragment).findCachedView(R.id.layout_event_title);
                if (eventTitle != null) {
                    Intrinsics.checkNotNullExpressionValue(bool, "it");
                    eventTitle.setVisibility(bool.booleanValue() ? 8 : 0);
                }
                View eventButton = ((TimelineFragment) timelineFragment).findCachedView(R.id.button_event);
                if (eventButton != null) {
                    eventButton.setSelected(!bool.booleanValue());
                }
                View momentButton = ((TimelineFragment) timelineFragment).findCachedView(R.id.button_moment);
                if (momentButton != null) {
                    Intrinsics.checkNotNullExpressionValue(bool, "it");
                    momentButton.setSelected(bool.booleanValue());
                }
                // Items are recomposed for the new mode before the filter icon is refreshed from
                // the shared preferences.
                cameraViewModel.composeItems();
                SharedPreferences prefs = AppUtils.getPrefs(((TimelineFragment) timelineFragment).requireContext());
                Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(requireContext())");
                ((TimelineFragment) timelineFragment).updateFilterIcon(prefs);
                List list = (List) cameraViewModel.getRecords().getValue();
                if (list != null) {
                    list.isEmpty();
                }
                // The moment ad is shown only in moment mode, with a selected camera for which
                // isServiceAvailable(camera, SNAPCUTE) is false. With no selected camera its visibility is
                // left as it is.
                if (bool.booleanValue()) {
                    LollipopContent.BabyCamera camera = cameraViewModel.selectedCamera.getValue();
                    if (camera != null) {
                        if (!((TimelineFragment) timelineFragment).getViewModel().isServiceAvailable(camera, ServiceType.SNAPCUTE)) {
                            View adView = ((TimelineFragment) timelineFragment).findCachedView(R.id.ad_moment);
                            if (adView != null) {
                                adView.setVisibility(0);
                            }
                            return;
                        }
                        View adView = ((TimelineFragment) timelineFragment).findCachedView(R.id.ad_moment);
                        if (adView != null) {
                            adView.setVisibility(8);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // When the value is false, the moment ad is always hidden.
                View adView = ((TimelineFragment) timelineFragment).findCachedView(R.id.ad_moment);
                if (adView != null) {
                    adView.setVisibility(8);
                }
                return;
            default:
                // This branch takes the view model as first and the fragment as second, the
                // reverse of the other branches.
                SleepVideoViewModel sleepVideoViewModel = (SleepVideoViewModel) this.first;
                SleepVideoFragment sleepVideoFragment = (SleepVideoFragment) this.second;
                Pair seekTarget = (Pair) value;
                Intrinsics.checkNotNullParameter(sleepVideoViewModel, "$this_apply");
                Intrinsics.checkNotNullParameter(sleepVideoFragment, "this$0");
                Objects.toString(seekTarget);
                // The view model must already hold a position; checkNotNull throws if it is null.
                Long position = sleepVideoViewModel.getPosition().getValue();
                Intrinsics.checkNotNull(position);
                // Milliseconds past the fragment's start time; for example, 43,200,000 ms (12 h)
                // after the start gives d = 0.5, which the time picker scrolls to as a fraction.
                elapsed = position.longValue() - sleepVideoFragment.getStartTime();
                // Elapsed time in days
                d = elapsed / 8.64E7d;
                SleepVideoBinding sleepVideoBinding = sleepVideoFragment.binding;
                // The binding must be set when this runs; otherwise checkNotNull throws.
                Intrinsics.checkNotNull(sleepVideoBinding);
                sleepVideoBinding.timePicker.scrollToFraction(d);
                ExoPlayer player = sleepVideoFragment.getPlayer();
                // Playback pauses on every update and resumes only when a target is given, after
                // seeking to the pair's window index and position in milliseconds. A null target
                // therefore leaves the player paused at its old position.
                player.setPlayWhenReady(false);
                if (seekTarget != null) {
                    player.seekTo(((Number) seekTarget.getFirst()).intValue(), ((Number) seekTarget.getSecond()).longValue());
                    player.setPlayWhenReady(true);
                }
                return;
        }
    }
}
