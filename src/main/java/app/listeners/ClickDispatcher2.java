/*
 * Routes a view click to one handler picked by kind, each handler casting the single captured
 * target to the type it expects. Kinds 0 to 28 each have their own case, and any other value,
 * negative ones included, falls to the default. A target of the wrong type fails with a
 * ClassCastException when clicked, not at construction. Most cases start an activity, show a
 * dialog guarded by a fragment tag so repeated taps do not stack copies, navigate, or call one
 * method on the target. The largest case toggles selection of every image under a date header,
 * with a 100 image limit, and refreshes the affected adapter rows.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.babyalbum.AddPhotosFragment;
import com.teltavio.lollipop.babyalbum.IntroductionPageFragment;
import com.teltavio.lollipop.babyalbum.ManualAddPhotosActivity;
import com.teltavio.lollipop.babyalbum.MediaStoreImage;
import com.teltavio.lollipop.babyalbum.SelectFaceFragment;
import com.teltavio.lollipop.melvavex.BabyInfoActivity;
import com.teltavio.lollipop.melvavex.MideNixSelectActivity;
import com.teltavio.lollipop.breathing.LearnMoreActivity;
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity;
import com.teltavio.lollipop.camerasettings.sensor.SensorHelpPageActivity;
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserSettingActivity;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.data.Baby;
import com.teltavio.lollipop.seltavio.SeltaVioActivity;
import com.teltavio.lollipop.inbox.EventListFragment;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.veltenia.VelteNiaActivity;
import com.teltavio.lollipop.veltenia.VelteNiaWelcomeFragment;
import com.teltavio.lollipop.ui.activity.HomePageActivity;
import com.teltavio.lollipop.ui.customview.LollipopToolbar;
import com.teltavio.lollipop.ui.fragment.albumpage.settings.AlbumSettingsFragment;
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment;
import com.teltavio.lollipop.videosummary.VideoSummaryActivity;
import com.teltavio.lollipop.widget.SettingItemSwitchView;
import com.google.android.material.checkbox.MaterialCheckBox;

import app.breathing.BpmBaseHolder;
import app.breathing.BpmEmptyDarkHolder;
import app.cameralist.CameraListAdapter;
import app.cameralist.CameraOrderFragment;
import app.camera.dialog2.CameraOptionsSheet;
import app.melvavex.MelvaVexDetailFragment;
import app.melvavex.MelvaVexFragment;
import app.melvavex.MelvaVexVideoFragment;
import app.melvavex.BabyListAdapter;
import app.melvavex.BabySelectorBottomSheet;
import app.cameraview.volume.MusicBrowserDialogFragment;
import app.cameraview.volume.SleepTimerDialogFragment;
import homepage.HomeCentredFlowCoroutineKt;
import app.inbox.CameraFilterFragment;
import app.repository.CameraStreamManager;
import app.ui.portal.PortalViewHolder;
import app.summary.ui.VideoSummaryViewHolder;
import camerasettings.SubscriptionManageFragment;
import camerasettings.SubscriptionManageViewModel;
import messaging.PlayerState;
import promotion.PromoFabDialog;
import com.teltavio.lollipop.databinding.BabyItemBinding;
import com.google.android.exoplayer2.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import androidx.navigation.fragment.NavHostFragment;

public final class ClickDispatcher2 implements View.OnClickListener {

    public ClickDispatcher2(Object receiver, int selector) {
        this.kind = selector;
        this.target = receiver;
    }

    public final int kind;
    public final Object target;

    // Runs the click handler selected by kind on the target object.
    @Override
    public final void onClick(View view) {
        // Only case 18 assigns action, where it holds the countdown timer read from the player
        // state; it stays null for every other kind.
        Integer action = null;
        switch (this.kind) {
            case 0: {
                IntroductionPageFragment intro = (IntroductionPageFragment) this.target;
                intro.markIntroductionSeen();
                intro.closeIntroduction();
                return;
            }
            case 1: {
                BabyPhotoAdapter.BabyItemViewHolder holder = (BabyPhotoAdapter.BabyItemViewHolder) this.target;
                List<MediaStoreImage> list = holder.getFragment().getSelectionViewModel().getSelectedImages();
                // list and baby come from the same call; list is the one changed below, while baby
                // only feeds the path snapshot.
                List<MediaStoreImage> baby = holder.getFragment().getSelectionViewModel().getSelectedImages();
                // Paths selected before this click, so membership checks below ignore images added
                // during this same click.
                ArrayList<Object> selectedPaths = new ArrayList<>(baby.size());
                for (MediaStoreImage mediaStoreImage : baby) {
                    selectedPaths.add(mediaStoreImage.getPath());
                }
                // i is read once, so the early limit check uses the count from before the click,
                // while the loop below checks list.size() as it grows.
                int i = holder.getFragment().getImageViewModel().getSelectedCount();
                SelectAlbumPhotosAdapter.ListItem listItem = holder.getSelectedItem();
                if (listItem != null) {
                    String date = listItem.getDate();
                    if (date == null) {
                        // break leaves the switch and nothing follows it, so a row without a date
                        // does nothing.
                        break;
                    }
                    // The header's selection view acts as a toggle: unselected means select every
                    // image of this date, selected means clear them all.
                    if (!holder.getSelectionView().isSelected()) {
                        // With 100 or more selections already counted, only the alert is shown and
                        // nothing is changed.
                        if (i >= 100) {
                            AddPhotosFragment addPhotosFragment = holder.getFragment();
                            String string = addPhotosFragment.getString(R.string.click_dispatcher2_text_2);
                            String string2 = holder.getFragment().getString(R.string.click_dispatcher2_text);
                            addPhotosFragment.showAlertDialog(string, string2, NoOpAction.INSTANCE);
                            return;
                        }
                        List<MediaStoreImage> media = holder.getImagesForKey(date);
                        int size = media.size();
                        boolean limitReached = false;
                        // Example: with 98 images in list and 5 unselected images under the date,
                        // two are added, the third finds size 100, the alert shows, the loop stops
                        // and the header stays unselected while the two additions remain.
                        for (int index = 0; index < size; index++) {
                            if (!media.get(index).isSelected()) {
                                if (list.size() >= 100) {
                                    AddPhotosFragment addPhotosFragment2 = holder.getFragment();
                                    String string3 = addPhotosFragment2.getString(R.string.click_dispatcher2_text_2);
                                    String string4 = holder.getFragment().getString(R.string.click_dispatcher2_text);
                                    addPhotosFragment2.showAlertDialog(string3, string4, NoOpAction.INSTANCE);
                                    limitReached = true;
                                    break;
                                }
                                media.get(index).setSelected(true);
                                // Images whose path was selected before the click are only
                                // flagged, so the count and date count rise once per newly added
                                // image.
                                if (!selectedPaths.contains(media.get(index).getPath())) {
                                    list.add(MediaStoreImage.copySelected(media.get(index)));
                                    holder.getFragment().getImageViewModel().setSelectedCount(holder.getFragment().getImageViewModel().getSelectedCount() + 1);
                                    holder.getFragment().getImageViewModel().adjustDateCount(date, true);
                                }
                            }
                        }
                        if (!limitReached) {
                            holder.getSelectionView().setSelected(true);
                        }
                    } else {
                        // Every image of the date is flagged unselected, but only those in the
                        // snapshot are removed and decremented, keeping list and counts in step.
                        for (MediaStoreImage image : holder.getImagesForKey(date)) {
                            image.setSelected(false);
                            if (selectedPaths.contains(image.getPath())) {
                                // Removal uses a copy made the same way as the entries added in
                                // the select branch.
                                MediaStoreImage m = MediaStoreImage.copySelected(image);
                                list.remove(m);
                                holder.getFragment().getImageViewModel().setSelectedCount(holder.getFragment().getImageViewModel().getSelectedCount() - 1);
                                holder.getFragment().getImageViewModel().adjustDateCount(date, false);
                            }
                        }
                        holder.getSelectionView().setSelected(false);
                    }
                    // Without an adapter no rows are refreshed, but updateSelectionUi still runs
                    // below.
                    BabyPhotoAdapter adapter = holder.getFragment().getAdapter();
                    if (adapter != null) {
                        List<SelectAlbumPhotosAdapter.ListItem> currentList = adapter.getCurrentList();
                        // Refresh the rows of this date, starting right after its header row.
                        int from = 0;
                        int size = currentList.size();
                        for (int index = 0; index < size; index++) {
                            // The header row of the date is the one with viewType DATE_HEADER. If none
                            // matches, from stays 0.
                            if (Intrinsics.areEqual(currentList.get(index).getDate(), date) && currentList.get(index).getViewType() == SelectAlbumPhotosAdapter.ViewType.DATE_HEADER) {
                                from = index + 1;
                                break;
                            }
                        }
                        int size2 = currentList.size();
                        int from2 = from;
                        // Keeps the last row from from onward that has this date. Example: header
                        // at 3 and rows 4 to 7 of the date give from 4 and from2 7, so four rows
                        // refresh; with no such row from2 equals from and one row refreshes.
                        for (int index = from; index < size2; index++) {
                            if (Intrinsics.areEqual(currentList.get(index).getDate(), date)) {
                                from2 = index;
                            }
                        }
                        adapter.notifyItemRangeChanged(from, from2 - from + 1, null);
                    }
                    holder.getFragment().updateSelectionUi();
                    return;
                }
                return;
            }
            case 2: {
                SelectFaceFragment faceFragment = (SelectFaceFragment) this.target;
                DetectedFace albumChoiceDialog = faceFragment.getAlbumViewModel().getSelectedFace();
                // Nothing happens when no face is selected; otherwise ConfirmFaceAction runs with
                // it as a coroutine in the scope built from the view lifecycle owner.
                if (albumChoiceDialog != null) {
                    LifecycleOwner viewLifecycleOwner = faceFragment.getViewLifecycleOwner();
                    app.util.MiscUtils.launch(app.util.MiscUtils.lifecycleScope(viewLifecycleOwner), null, null, (scope, cont) -> new ConfirmFaceAction(faceFragment, albumChoiceDialog).run(cont), 3);
                    return;
                }
                return;
            }
            case 3: {
                MelvaVexDetailFragment melvaVexDetailFragment = (MelvaVexDetailFragment) this.target;
                // The popup is anchored to the clicked view, and the fragment itself receives the
                // menu item clicks.
                PopupMenu popupMenu = new PopupMenu(melvaVexDetailFragment.requireContext(), view);
                popupMenu.setOnMenuItemClickListener(melvaVexDetailFragment);
                popupMenu.getMenuInflater().inflate(R.menu.view_action_click_listener, popupMenu.getMenu());
                popupMenu.show();
                return;
            }
            case 4: {
                MelvaVexVideoFragment videoFragment = (MelvaVexVideoFragment) this.target;
                ExoPlayer player = videoFragment.getPlayer();
                // In playback state 4 the player first seeks within the current media item, then
                // play is toggled below.
                if (player.getPlaybackState() == 4) {
                    player.seekTo(player.getCurrentMediaItemIndex(), -9223372036854775807L);
                }
                // Play and pause are toggled by setting playWhenReady opposite to whether the
                // player is playing now.
                if (!player.isPlaying()) {
                    player.setPlayWhenReady(true);
                } else {
                    player.setPlayWhenReady(false);
                }
                return;
            }
            case 5: {
                Fragment fragment = (MelvaVexFragment) this.target;
                FragmentManager manager = fragment.requireFragmentManager();
                // The tag lookup stops repeated taps from opening a second selector sheet.
                if (manager.findFragmentByTag("BabySelectorDialog") == null) {
                    new BabySelectorBottomSheet().show(manager, "BabySelectorDialog");
                }
                return;
            }
            case 6: {
                Context activity = (BabyInfoActivity) this.target;
                String string = "android.settings.APPLICATION_DETAILS_SETTINGS";
                Intent localIntent = new Intent(string);
                // A package URI naming this app's own package opens the system details screen for
                // this app.
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(localIntent);
                return;
            }
            case 7: {
                MideNixSelectActivity mideNixSelectActivity = (MideNixSelectActivity) this.target;
                BabyListAdapter babyListAdapter = mideNixSelectActivity.getAdapter();
                // The baby comes from the item at the adapter's selected position; when it has
                // none, no setup activity starts.
                Baby baby = babyListAdapter.getItems().get(babyListAdapter.getSelectedPosition()).getBaby();
                if (baby != null) {
                    String objectId = baby.getObjectId();
                    // The setup intent carries the baby's object id and name.
                    mideNixSelectActivity.startActivity(CameraSetupActivity.createIntent((Context) mideNixSelectActivity, objectId, baby.getBabyName()));
                }
                return;
            }
            case 8: {
                BpmBaseHolder bpmBaseHolder = (BpmEmptyDarkHolder) this.target;
                bpmBaseHolder.openBpmAnimation(-1);
                return;
            }
            case 9: {
                CameraListAdapter cameraListAdapter = (CameraListAdapter) this.target;
                cameraListAdapter.getMOnItemClickListener().onBackClicked();
                return;
            }
            case 10: {
                DialogFragment dialog = (CameraOrderFragment) this.target;
                dialog.dismiss();
                return;
            }
            case 11: {
                CameraOptionsSheet sheet = (CameraOptionsSheet) this.target;
                // DeleteAction is an inner instance bound to this sheet and handed to dismissThen.
                sheet.dismissThen(sheet.new DeleteAction());
                return;
            }
            case 12: {
                View swi = (SettingItemSwitchView) this.target;
                Intent intent = new Intent(swi.getContext(), LearnMoreActivity.class);
                // The learn-more screen is opened with PAGE set to 0.
                intent.putExtra("PAGE", 0);
                swi.getContext().startActivity(intent);
                return;
            }
            case 13: {
                ComponentActivity activity = (SubscriptionContactUsActivity) this.target;
                Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picker covers external image media, and its result returns to the activity
                // with request code 2.
                activity.startActivityForResult(pickIntent, 2);
                return;
            }
            case 14: {
                SubscriptionManageFragment fragment = (SubscriptionManageFragment) this.target;
                SubscriptionContactUsActivity.IntentFactory companion = SubscriptionContactUsActivity.factory;
                Context context = fragment.requireContext();
                // The contact-us intent is built through the factory with the camera id held by
                // the fragment's view model.
                Intent launchIntent = companion.createIntent(context, fragment.getViewModel().getCameraId(), false);
                fragment.startActivity(launchIntent);
                return;
            }
            case 15: {
                Activity sensorHelpPageActivity = (SensorHelpPageActivity) this.target;
                sensorHelpPageActivity.finish();
                return;
            }
            case 16: {
                ComponentActivity activity = (ShareUserSettingActivity) this.target;
                activity.onBackPressed();
                return;
            }
            case 17: {
                TimelineFragment timelineFragment = (TimelineFragment) this.target;
                timelineFragment.getViewModel().isMomentMode.setValue(Boolean.FALSE);
                return;
            }
            case 18: {
                MusicBrowserDialogFragment browser = (MusicBrowserDialogFragment) this.target;
                String tag = "tag_dialog_timer";
                // The timer dialog is looked up in the child fragment manager under the same tag
                // it is shown with, so only one copy opens.
                if (browser.getChildFragmentManager().findFragmentByTag(tag) == null) {
                    String deviceId = browser.cameraId;
                    if (deviceId == null) {
                        // This call throws UninitializedPropertyAccessException, so a null camera
                        // id never reaches the dialog arguments.
                        Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                    }
                    PlayerState playerState = browser.getPlaybackState();
                    if (playerState != null) {
                        action = playerState.countdownTimer;
                    }
                    SleepTimerDialogFragment timerDialog = new SleepTimerDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_camera_id", deviceId);
                    // The countdown falls back to 0 when there is no playback state or its timer
                    // is null.
                    bundle.putInt("arg_countdown_timer", action != null ? action.intValue() : 0);
                    timerDialog.setArguments(bundle);
                    timerDialog.show(browser.getChildFragmentManager(), tag);
                }
                return;
            }
            case 19: {
                PortalViewHolder portalViewHolder = (PortalViewHolder) this.target;
                Context context = portalViewHolder.itemView.getContext();
                // The launch happens only with a context; the holder's label serves as the camera
                // id.
                if (context != null) {
                    VelteNiaActivity.Launcher companion = VelteNiaActivity.Companion.getLauncher();
                    String cameraId = portalViewHolder.label;
                    if (cameraId == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                    }
                    context.startActivity(companion.createIntent(context, cameraId));
                }
                return;
            }
            case 20: {
                VideoSummaryViewHolder summaryHolder = (VideoSummaryViewHolder) this.target;
                VideoSummaryActivity.IntentFactory companion = VideoSummaryActivity.IntentFactory;
                Context context = summaryHolder.itemView.getContext();
                // The camera id comes from the holder's view model, and the intent starts from the
                // item view's context.
                Intent intent = companion.createIntent(context, summaryHolder.getViewModel().cameraId);
                summaryHolder.itemView.getContext().startActivity(intent);
                return;
            }
            case 21: {
                SeltaVioActivity activity = (SeltaVioActivity) this.target;
                FrameLayout controlPanel = (FrameLayout) activity.findViewCached(R.id.control_panel);
                // Hides the control panel and restarts timing: elapsed time goes to 0 and the
                // start time is taken from elapsedRealtime, a clock counting from boot.
                controlPanel.setVisibility(8);
                activity.setElapsedMs(0L);
                activity.setLastStartTime(SystemClock.elapsedRealtime());
                CameraStreamManager streamManager = CameraStreamManager.CameraStreamManagerFactory.getInstance(activity);
                String cameraId = activity.cameraId;
                if (cameraId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                }
                // The stream for this camera is requested through the manager instance obtained
                // for this activity.
                streamManager.ensureStream(cameraId);
                return;
            }
            case 22: {
                EventListFragment fragment = (EventListFragment) this.target;
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                // The cameras are copied into an ArrayList because Bundle.putParcelableArrayList
                // accepts only that type.
                ArrayList<LollipopContent.BabyCamera> cameraList = new ArrayList<>(fragment.getViewModel().getCameras());
                if (childFragmentManager.findFragmentByTag("CameraFilterDialogFragment") == null) {
                    CameraFilterFragment filterFragment = new CameraFilterFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("camera_list", cameraList);
                    filterFragment.setArguments(bundle);
                    filterFragment.show(childFragmentManager, "CameraFilterDialogFragment");
                }
                return;
            }
            case 23: {
                PromoFabDialog promoFabDialog = (PromoFabDialog) this.target;
                // The event is logged before the browser intent is started.
                promoFabDialog.logEvent("promo_go_click");
                String action2 = "android.intent.action.VIEW";
                Intent followIntent = new Intent(action2);
                Bundle sessionExtras = new Bundle();
                // A null session binder under the Custom Tabs session key and the instant-apps
                // flag are added to a plain VIEW intent for the promo URL.
                androidx.core.app.BundleCompat.putBinder(sessionExtras, "android.support.customtabs.extra.SESSION", null);
                followIntent.putExtras(sessionExtras);
                followIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                Context context3 = promoFabDialog.getContext();
                followIntent.setData(Uri.parse(promoFabDialog.getPromoData().getActionGoURL()));
                context3.startActivity(followIntent, null);
                return;
            }
            case 24: {
                VelteNiaWelcomeFragment velteNiaWelcomeFragment = (VelteNiaWelcomeFragment) this.target;
                Button givenResponse = (Button) velteNiaWelcomeFragment.findViewCached(R.id.button_action);
                // When the button shows the OK text the screen navigates up; otherwise the pager
                // advances one page.
                if (Intrinsics.areEqual(givenResponse.getText(), velteNiaWelcomeFragment.getString(R.string.button_ok))) {
                    NavHostFragment.findNavController(velteNiaWelcomeFragment).navigateUp();
                } else {
                    ViewPager2 pager = (ViewPager2) velteNiaWelcomeFragment.findViewCached(R.id.pager);
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                return;
            }
            case 25: {
                HomePageActivity homePageActivity = (HomePageActivity) this.target;
                // homeCentredFlow runs as a coroutine in the scope built from the activity.
                app.util.MiscUtils.launch(app.util.MiscUtils.lifecycleScope(homePageActivity), null, null, (scope, cont) -> HomeCentredFlowCoroutineKt.homeCentredFlow(homePageActivity, cont), 3);
                return;
            }
            case 26: {
                LollipopToolbar lollipopToolbar = (LollipopToolbar) this.target;
                // The clicked view is forwarded to the toolbar's right-button listener; when none
                // is set the click does nothing.
                View.OnClickListener onClickListener = lollipopToolbar.getRightButtonListener();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                return;
            }
            case 27: {
                AlbumSettingsFragment albumSettingsFragment = (AlbumSettingsFragment) this.target;
                // Navigates with this action id and no arguments or options.
                NavHostFragment.findNavController(albumSettingsFragment).navigate(R.id.action_albumSettingsFragment_to_mideNixListFragment, null, null);
                return;
            }
            case 28: {
                PelvoTraFragment pelvoTraFragment = (PelvoTraFragment) this.target;
                Context context4 = pelvoTraFragment.requireContext();
                // The current baby's object id is passed to the manual add activity as
                // extra_key_baby_id.
                String baby2 = pelvoTraFragment.getViewModel().getCurrentBaby().getObjectId();
                Intent intent2 = new Intent(context4, ManualAddPhotosActivity.class);
                intent2.putExtra("extra_key_baby_id", baby2);
                pelvoTraFragment.startActivity(intent2);
                return;
            }
            default: {
                // Every kind not matched above lands here, treats the target as a BabyItemBinding
                // and checks its check box.
                BabyItemBinding babyItemBinding = (BabyItemBinding) this.target;
                ((MaterialCheckBox) babyItemBinding.checkBox).setChecked(true);
                return;
            }
        }
    }
}
