/*
 * Dispatches LiveData updates for several screens through one Observer class. The caseId given to
 * the constructor picks the branch that onChanged runs, and that branch casts owner, receiver and
 * the incoming value to the types it expects, so a mismatched set throws a ClassCastException.
 * Branch 0 rebuilds the gallery detail pager from a new list and keeps its selection in range.
 * Branch 1 scrolls the gallery list to the row holding the selected entry. Branches 2 and 3 react
 * to a flag and then reset it to null, branch 4 refreshes the timeline adapter, and every other
 * caseId requests event type counts for the widget.
 */
package app.melvavex;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.api.ParseClient;
import app.cameraview.CameraViewModel;
import app.cameraview.WidgetFragment;
import camerasettings.CameraSettingFragment;
import camerasettings.CameraSettingViewModel;
import com.teltavio.lollipop.databinding.FragmentMelvaVexBinding;
import app.camera.dialog.DialogHelper;
import kotlin.jvm.internal.Intrinsics;
import app.util.MiscUtils;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasettings.CameraSettingActivity;
import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.cameraview.timeline.TimelineRecyclerView;
import com.teltavio.lollipop.data.MelvaVex;
import com.teltavio.lollipop.widget.FixedViewPager;
import com.teltavio.lollipop.widget.LollipopRefreshView;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ScreenStateObserver implements Observer {
    // Selects which screen's observer logic runs
    public final int caseId;
    /**
     * The screen the branch updates, cast in onChanged to a fragment or activity and checked with
     * checkNotNullParameter, which throws if it is null.
     */
    public final Object owner;
    /**
     * The branch's second input, cast to a view model or a view binding depending on caseId.
     */
    public final Object receiver;

    public ScreenStateObserver(Object owner, Object receiver, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
        this.receiver = receiver;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        // Running page index for branch 0, handed to each page fragment as its gallery index.
        int index = 0;
        Object match;
        switch (this.caseId) {
            case 0:
                MelvaVexDetailFragment melvaVexDetailFragment = (MelvaVexDetailFragment) this.owner;
                MelvaVexViewModel melvaVexViewModel = (MelvaVexViewModel) this.receiver;
                List<MelvaVex> list = (List) value;
                Intrinsics.checkNotNullParameter(melvaVexDetailFragment, "this$0");
                Intrinsics.checkNotNullParameter(melvaVexViewModel, "$this_apply");
                list.size();
                // Replaces the fragment's copy in place so that the get and indexOf calls below
                // use the new order.
                melvaVexDetailFragment.galleries.clear();
                melvaVexDetailFragment.galleries.addAll(list);
                if (!list.isEmpty()) 
                {
                    // A default is picked only when nothing is selected yet; an existing selection
                    // is kept and restored further down.
                    if (melvaVexDetailFragment.selectedGallery == null) {
                        int currentItem = ((FixedViewPager) melvaVexDetailFragment.findCachedView(R.id.viewpager_baby_gallery_detail)).getCurrentItem();
                        // Clamps the pager's current page to the new list so that get cannot go
                        // out of bounds when the list shrank; for example, current item 5 with 3
                        // entries becomes 2.
                        if (currentItem >= list.size()) 
                        	currentItem = list.size() - 1;
                        melvaVexViewModel.selectedGallery.setValue(melvaVexDetailFragment.galleries.get(currentItem));
                    }
                    MelvaVexDetailFragment.GalleryPagerAdapter 
                    adapter = melvaVexDetailFragment.pagerAdapter;
                    // A null adapter means the late-initialized property was never set, which is
                    // reported as an UninitializedPropertyAccessException.
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    // Pages are rebuilt from scratch on every update rather than matched against
                    // the old ones.
                    adapter.items.clear();
                    // One page per gallery entry: photos without a video, video pages otherwise
                    for (MelvaVex melvaVex : melvaVexDetailFragment.galleries) {
                        int nextIndex = index + 1;
                        // Reachable only if the int counter wrapped past Integer.MAX_VALUE.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        MelvaVex gallery = melvaVex;
                        // TextUtils.isEmpty is true for both null and empty strings, so entries
                        // without a video get a photo page.
                        if (TextUtils.isEmpty(gallery.getVideo())) {
                            Fragment photoFragment = new PhotoFragment();
                            Bundle photoArgs = new Bundle();
                            photoArgs.putInt("arg_baby_gallery_index", index);
                            photoFragment.setArguments(photoArgs);
                            adapter.items.add(photoFragment);
                        } else {
                            String objectId = gallery.getObjectId();
                            // Throws if the entry has no object id, since the video page is given
                            // that id as its argument.
                            Intrinsics.checkNotNullParameter(objectId, "melvaVexId");
                            Fragment melvaVexVideoFragment = new MelvaVexVideoFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString("arg_baby_gallery_id", objectId);
                            arguments.putInt("arg_baby_gallery_index", index);
                            melvaVexVideoFragment.setArguments(arguments);
                            adapter.items.add(melvaVexVideoFragment);
                        }
                        index = nextIndex;
                    }
                    // Tells the pager that its page list changed, so that it re-reads the pages
                    // before the selection is applied.
                    adapter.notifyDataSetChanged();
                    // A tap sets the selection before the page shows, when its observer finds no
                    // pages yet, so the pager is moved to it once they exist.
                    int selectedIndex = melvaVexDetailFragment.galleries.indexOf(melvaVexDetailFragment.selectedGallery);
                    // indexOf gives -1 when selectedGallery is null or no longer in the list, and
                    // the pager is then left where it is.
                    if (selectedIndex >= 0) ((FixedViewPager) melvaVexDetailFragment.findCachedView(R.id.viewpager_baby_gallery_detail)).setCurrentItem(selectedIndex, false);
                    return;
                }
                ((MelvaVexDetailFragment) this.owner).dismiss();
                return;
            case 1:
                MelvaVexFragment melvaVexFragment = (MelvaVexFragment) this.owner;
                FragmentMelvaVexBinding fragmentMelvaVexBinding = (FragmentMelvaVexBinding) this.receiver;
                MelvaVex selected = (MelvaVex) value;
                Intrinsics.checkNotNullParameter(melvaVexFragment, "this$0");
                Intrinsics.checkNotNullParameter(fragmentMelvaVexBinding, "$this_initObservers");
                // Scroll to the row that contains the selected gallery entry
                if (selected != null) {
                    // Walks the list rows counting positions; rows that are not gallery rows are
                    // still counted, so position matches the row's place in items.
                    Iterator<MelvaVexFragment.ListItem> it = melvaVexFragment.items.iterator();
                    int position = 0;
                    while (true) {
                        if (it.hasNext()) {
                            int nextPosition = position + 1;
                            if (position < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            MelvaVexFragment.ListItem listItem = it.next();
                            if (listItem instanceof MelvaVexFragment.GalleryRowItem) {
                                Iterator<MelvaVexFragment.MelvaVexItem> galleryIterator = ((MelvaVexFragment.GalleryRowItem) listItem).galleries.iterator();
                                while (true) {
                                    if (!galleryIterator.hasNext()) {
                                        match = null;
                                        break;
                                    } else {
                                        match = galleryIterator.next();
                                        // Entries are matched by object id rather than by
                                        // identity; Intrinsics.areEqual treats two null ids as
                                        // equal.
                                        if (Intrinsics.areEqual(((MelvaVexFragment.MelvaVexItem) match).gallery.getObjectId(), selected.getObjectId())) 
                                            break;
                                    }
                                }

                                if (match != null) {
                                    // Scrolls to the row, not to the entry: with items [a
                                    // non-gallery row, a row of A and B, a row of C] and C
                                    // selected, position is 2.
                                    fragmentMelvaVexBinding.recycler.scrollToPosition(position);
                                    return;
                                }
                            }
                            position = nextPosition;
                        } else {
                            // No row holds the selected entry, so the list is not scrolled.
                            return;
                        }
                    }
                }
                return;
            case 2:
                CameraSettingActivity cameraSettingActivity = (CameraSettingActivity) this.owner;
                CameraSettingViewModel cameraSettingViewModel = (CameraSettingViewModel) this.receiver;
                Boolean bool = (Boolean) value;
                Intrinsics.checkNotNullParameter(cameraSettingActivity, "this$0");
                Intrinsics.checkNotNullParameter(cameraSettingViewModel, "$this_apply");
                // Any non-null value dismisses the active dialog. Writing null back means that a
                // later delivery of the stored value, such as to an observer that subscribes
                // again, reaches the null case and does nothing.
                if (bool != null) {
                    DialogHelper.dismissActive();
                    cameraSettingViewModel.getDeleteInProgress().setValue(null);
                    return;
                }
                return;
            case 3:
                CameraSettingFragment cameraSettingFragment = (CameraSettingFragment) this.owner;
                CameraSettingViewModel settingViewModel = (CameraSettingViewModel) this.receiver;
                Boolean failed = (Boolean) value;
                Intrinsics.checkNotNullParameter(cameraSettingFragment, "this$0");
                Intrinsics.checkNotNullParameter(settingViewModel, "$this_apply");
                // Any non-null value, true or false, puts the settings screen into its failed
                // state: the progress view and connecting text become GONE (8), and the failure
                // icon, failure text and retry button become VISIBLE (0).
                if (failed != null) {
                    ((LollipopRefreshView) cameraSettingFragment.findCachedView(R.id.progress_bar_settings)).setVisibility(8);
                    ((TextView) cameraSettingFragment.findCachedView(R.id.text_connecting)).setVisibility(8);
                    ((ImageView) cameraSettingFragment.findCachedView(R.id.icon_connect_failed)).setVisibility(0);
                    ((TextView) cameraSettingFragment.findCachedView(R.id.text_connected_failed)).setVisibility(0);
                    ((Button) cameraSettingFragment.findCachedView(R.id.button_try_again)).setVisibility(0);
                    // Resetting to null consumes the event so that it is not acted on again when
                    // redelivered.
                    settingViewModel.getRefreshFailed().setValue(null);
                    return;
                }
                return;
            case 4:
                TimelineFragment timelineFragment = (TimelineFragment) this.owner;
                CameraViewModel cameraViewModel = (CameraViewModel) this.receiver;
                List timelineItems = (List) value;
                Intrinsics.checkNotNullParameter(timelineFragment, "this$0");
                Intrinsics.checkNotNullParameter(cameraViewModel, "$this_apply");
                TimelineFragment.TimelineAdapter timelineAdapter = timelineFragment.viewAdapter;
                // The adapter takes the new list by reference and is fully redrawn. The view model
                // is then told to refresh its view state, and the timeline view is invalidated so
                // that it repaints.
                if (timelineAdapter != null) {
                    Intrinsics.checkNotNullExpressionValue(timelineItems, "it");
                    timelineAdapter.items = timelineItems;
                    timelineAdapter.notifyDataSetChanged();
                    cameraViewModel.refreshViewState();
                    ((TimelineRecyclerView) timelineFragment.findCachedView(R.id.recycler_view_timeline)).invalidate();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("viewAdapter");
                throw null;
            default:
                WidgetFragment widgetFragment = (WidgetFragment) this.owner;
                CameraViewModel widgetViewModel = (CameraViewModel) this.receiver;
                List eventTypes = (List) value;
                Intrinsics.checkNotNullParameter(widgetFragment, "this$0");
                Intrinsics.checkNotNullParameter(widgetViewModel, "$this_apply");
                // Requests event type counts for the view model's camera id, using the value from
                // MiscUtils.truncateNowToDayLocal() and passing the widget fragment as the last
                // argument; the list value itself serves only as a trigger.
                ParseClient.getInstance(widgetFragment.requireContext()).getEventTypesCount(widgetViewModel.cameraId, MiscUtils.truncateNowToDayLocal(), widgetFragment);
                return;
        }
    }
}
