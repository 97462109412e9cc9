/*
 * Routes a click to one of thirty actions, chosen by an integer type fixed at construction, each
 * run against a target object that the chosen branch casts to one screen, holder, binding or view
 * type. The branches navigate, start activities or browser intents, dismiss sheets and dialogs,
 * send music control messages for a camera, update shared preferences, or shift a date window in a
 * view model. The listener keeps no state beyond its two final fields, so a single instance
 * behaves the same on every click. Each branch first checks the target for null and throws if it
 * is null.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.teltavio.lollipop.databinding.AlbumPageViewHolderBinding;
import app.melvavex.MelvaVexDetailFragment;
import app.melvavex.MelvaVexVideoFragment;
import app.melvavex.SaveBabyInfoActionKt;
import app.breathing.BpmEmptyLightHolder;
import app.camera.dialog2.CameraOptionsSheet;
import app.cameraview.volume.MusicBrowserDialogFragment;
import app.diary.CameraActionSheet;
import app.inbox.EventListMenuItemClickListener;
import promotion.PromoFabDialog;
import app.repository.CameraPreferences;
import app.veltenia.VelteNiaViewModel;
import app.summary.ui.VideoSummaryViewHolder;
import app.tutorial.TutorialDialogFragment;
import app.ui.babies.BabyPickerPopup;
import app.ui.portal.PortalViewHolder;
import kotlin.collections.EmptySet;
import camerasettings.DetectFeatureFragment;
import camerasettings.SubscriptionManageFragment;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.babyalbum.IntroductionPageFragment;
import com.teltavio.lollipop.babyalbum.SelectAlbumPhotosFragment;
import com.teltavio.lollipop.melvavex.BabyInfoActivity;
import com.teltavio.lollipop.melvavex.BabyInfoFragment;
import com.teltavio.lollipop.melvavex.MideNixSelectActivity;
import com.teltavio.lollipop.breathing.CameraAngleGuideFragment;
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity;
import com.teltavio.lollipop.camerasettings.sensor.SensorSetupActivity;
import com.teltavio.lollipop.cameraview.CameraActivity;
import com.teltavio.lollipop.seltavio.SeltaVioActivity;
import com.teltavio.lollipop.inbox.EventListFragment;
import com.teltavio.lollipop.sensorhistory.DataHistoryActivity;
import com.teltavio.lollipop.veltenia.SleepEditDataDialogFragment;
import com.teltavio.lollipop.veltenia.SleepListFragment;
import com.teltavio.lollipop.ui.activity.AlbumPageActivity;
import com.teltavio.lollipop.ui.customview.LollipopToolbar;
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryEarnPointTutorialFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.EmptyJournalFragment;
import com.teltavio.lollipop.usersettings.LollipopCareActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import messaging.MessagingManager;
import messaging.PlayerState;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import telemetry.PlaybackEventReporter;
import com.teltavio.lollipop.config.AppConfig;

/**
 * A single listener class serves many unrelated buttons; the integer type stands in for a separate
 * listener class per button.
 */
public final class ClickDispatcher implements View.OnClickListener {
    // Selects which click action runs against the wrapped target.
    public final int type;
    /**
     * The object the selected action works on. Its runtime class must match the cast in the branch
     * for type, or the first click throws ClassCastException.
     */
    public final Object target;

    /**
     * Nothing is validated here, so a wrong type and target pairing only fails later, when the
     * view is clicked.
     */
    public ClickDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * The clicked view is used by only a few branches: the alpha toggle, the popup anchors, and
     * the toolbar forwarding. The other branches ignore it.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each case returns or throws itself, so no branch falls through into the next one.
        switch (this.type) {
            // Type 0 marks the introduction as seen and then closes it, in that order.
            case 0:
                IntroductionPageFragment introductionPageFragment = (IntroductionPageFragment) this.target;
                int introductionInit = IntroductionPageFragment.initMarker;
                Intrinsics.checkNotNullParameter(introductionPageFragment, "this$0");
                introductionPageFragment.markIntroductionSeen();
                introductionPageFragment.closeIntroduction();
                return;
            case 1:
                SelectAlbumPhotosFragment selectAlbumPhotosFragment = (SelectAlbumPhotosFragment) this.target;
                Intrinsics.checkNotNullParameter(selectAlbumPhotosFragment, "this$0");
                // Navigates by action id with no arguments and no navigation options; the action
                // must exist in the current graph, or navigate throws.
                NavHostFragment.findNavController(selectAlbumPhotosFragment).navigate(R.id.action_addAlbumByShelfFragment_to_baby_id, null, null);
                return;
            case 2:
                MelvaVexDetailFragment melvaVexDetailFragment = (MelvaVexDetailFragment) this.target;
                Intrinsics.checkNotNullParameter(melvaVexDetailFragment, "this$0");
                melvaVexDetailFragment.dismiss();
                return;
            case 3:
                MelvaVexVideoFragment melvaVexVideoFragment = (MelvaVexVideoFragment) this.target;
                Intrinsics.checkNotNullParameter(melvaVexVideoFragment, "this$0");
                // Toggles the controls: a fully opaque clicked view (alpha 1.0) sends 0, and any
                // other alpha, including partial values such as 0.5, sends 1.
                melvaVexVideoFragment.setVideoControlsAlpha(view.getAlpha() == 1.0f ? 0.0f : 1.0f);
                // The alpha is read again after the toggle call. Only when it is 0 is the delayed
                // message rescheduled.
                if (view.getAlpha() == 0.0f) {
                    // Removing the pending message first keeps one copy queued at most. Example:
                    // clicks at 0 s and 1 s deliver message 2 once, at 4 s, not at 3 s and 4 s.
                    melvaVexVideoFragment.getHandler().removeMessages(2);
                    melvaVexVideoFragment.getHandler().sendEmptyMessageDelayed(2, 3000L);
                    return;
                }
                return;
            case 4:
                BabyInfoActivity babyInfoActivity = (BabyInfoActivity) this.target;
                Intrinsics.checkNotNullParameter(babyInfoActivity, "this$0");
                // The primary navigation fragment is cast to NavHostFragment, so any other
                // fragment type there throws. A null result at this level ends the click with
                // nothing done.
                NavHostFragment it = (NavHostFragment) babyInfoActivity.getSupportFragmentManager().getPrimaryNavigationFragment();
                if (it != null) {
                    Fragment fragment = it.getChildFragmentManager().getPrimaryNavigationFragment();
                    // Only a BabyInfoFragment as the host's current child gets the save; any other
                    // child, or none, leaves the click without effect.
                    BabyInfoFragment babyInfoFragment = fragment instanceof BabyInfoFragment ? (BabyInfoFragment) fragment : null;
                    if (babyInfoFragment != null) {
                        LifecycleOwner viewLifecycleOwner = babyInfoFragment.getViewLifecycleOwner();
                        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                        // The save runs as a coroutine in a scope taken from the fragment's view
                        // lifecycle owner, so it is tied to that view rather than to the activity.
                        app.util.MiscUtils.launch(app.util.MiscUtils.lifecycleScope(viewLifecycleOwner), null, null, (scope, cont) -> SaveBabyInfoActionKt.saveBabyInfoAction(babyInfoFragment, cont), 3);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                MideNixSelectActivity mideNixSelectActivity = (MideNixSelectActivity) this.target;
                Intrinsics.checkNotNullParameter(mideNixSelectActivity, "this$0");
                mideNixSelectActivity.onBackPressed();
                return;
            case 6:
                CameraAngleGuideFragment cameraAngleGuideFragment = (CameraAngleGuideFragment) this.target;
                Intrinsics.checkNotNullParameter(cameraAngleGuideFragment, "this$0");
                NavHostFragment.findNavController(cameraAngleGuideFragment).navigate(R.id.action_gotoGuide, null, null);
                return;
            case 7:
                BpmEmptyLightHolder bpmEmptyLightHolder = (BpmEmptyLightHolder) this.target;
                Intrinsics.checkNotNullParameter(bpmEmptyLightHolder, "this$0");
                // Passes -1 to the animation call unchanged.
                bpmEmptyLightHolder.openBpmAnimation(-1);
                return;
            case 8:
                CameraOptionsSheet cameraOptionsSheet = (CameraOptionsSheet) this.target;
                Intrinsics.checkNotNullParameter(cameraOptionsSheet, "this$0");
                // The share action is an inner instance bound to this sheet, and it is handed over
                // so it runs as part of the sheet's dismissal.
                cameraOptionsSheet.dismissThen(cameraOptionsSheet.new ShareAction());
                return;
            case 9:
                TutorialDialogFragment tutorialDialogFragment = (TutorialDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(tutorialDialogFragment, "this$0");
                // requireView throws if the dialog's view has not been created yet.
                ViewPager viewPager = (ViewPager) tutorialDialogFragment.requireView().findViewById(R.id.view_pager);
                // Each click advances one page until the pager sits on index 10, where the click
                // dismisses instead. Example: page 3 goes to 4, and page 10 closes the dialog.
                if (viewPager.getCurrentItem() == 10) {
                    tutorialDialogFragment.dismiss();
                    return;
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    return;
                }
            case 10:
                DetectFeatureFragment detectFeatureFragment = (DetectFeatureFragment) this.target;
                Intrinsics.checkNotNullParameter(detectFeatureFragment, "this$0");
                // requireActivity throws if the fragment is not attached, so the launch never gets
                // a null context.
                FragmentActivity requireActivity = detectFeatureFragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                String cameraUid = detectFeatureFragment.getCameraUid();
                // A null camera uid throws here, before any activity is started.
                Intrinsics.checkNotNull(cameraUid);
                detectFeatureFragment.startActivity(SensorSetupActivity.Companion.getLaunchIntent(requireActivity, cameraUid));
                return;
            case 11:
                SubscriptionContactUsActivity subscriptionContactUsActivity = (SubscriptionContactUsActivity) this.target;
                Intrinsics.checkNotNullParameter(subscriptionContactUsActivity, "this$0");
                // Opens an image picker over external media images; the chosen item returns to
                // this activity's result callback with request code 1.
                subscriptionContactUsActivity.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                return;
            case 12:
                SubscriptionManageFragment subscriptionManageFragment = (SubscriptionManageFragment) this.target;
                Intrinsics.checkNotNullParameter(subscriptionManageFragment, "this$0");
                // The session extra with a null binder, plus the instant apps flag, marks this
                // VIEW intent for Custom Tabs, so a browser that supports them can open the page
                // as a custom tab. Other browsers treat it as a plain VIEW.
                Intent intent = new Intent("android.intent.action.VIEW");
                Bundle bundle = new Bundle();
                androidx.core.app.BundleCompat.putBinder(bundle, "android.support.customtabs.extra.SESSION", null);
                intent.putExtras(bundle);
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.setData(Uri.parse("https://support.vendor.example/hc/en-us/articles/5924554512153-End-User-License-Agreement-EULA-"));
                // requireContext throws if the fragment is detached when the click arrives.
                subscriptionManageFragment.requireContext().startActivity(intent, null);
                return;
            case 13:
                CameraActivity cameraActivity = (CameraActivity) this.target;
                Intrinsics.checkNotNullParameter(cameraActivity, "this$0");
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A "package" URI built from this app's own package name makes the settings intent
                // open this app's details page.
                settingsIntent.setData(Uri.fromParts("package", cameraActivity.getPackageName(), null));
                cameraActivity.startActivity(settingsIntent);
                return;
            case 14:
                MusicBrowserDialogFragment musicBrowserDialogFragment = (MusicBrowserDialogFragment) this.target;
                MusicBrowserDialogFragment.Companion musicCompanion = MusicBrowserDialogFragment.Companion;
                Intrinsics.checkNotNullParameter(musicBrowserDialogFragment, "this$0");
                // The progress dialog is shown before any check, so it appears even when a later
                // step returns early or throws.
                musicBrowserDialogFragment.showProgressDialog();
                PlayerState playerState = musicBrowserDialogFragment.getPlaybackState();
                // True only when a state exists and is not playing. A null state takes the pause
                // branch. Example: paused goes to play with repeat one, while playing or unknown
                // goes to pause.
                if ((playerState == null || playerState.isPlaying()) ? false : true) {
                    HashMap playParams = new HashMap();
                    HashMap soundResources = PlayerState.soundResources;
                    playParams.put("repeatStatus", "one");
                    playParams.put("playStatus", "play");
                    Context context = musicBrowserDialogFragment.getContext();
                    // With no context, for example once the fragment is detached, the click ends
                    // here without sending anything.
                    if (context != null) {
                        MessagingManager messagingManager = MessagingManager.getInstance(context);
                        String cameraId = musicBrowserDialogFragment.cameraId;
                        // A null camera id throws UninitializedPropertyAccessException naming
                        // cameraId. The command is sent first and then reported with the same
                        // parameter map.
                        if (cameraId != null) {
                            messagingManager.sendControlMusic(cameraId, playParams);
                            PlaybackEventReporter reporter = PlaybackEventReporter.getInstance(context);
                            String reportCameraId = musicBrowserDialogFragment.cameraId;
                            if (reportCameraId != null) {
                                // The play command is reported under the label "play" together
                                // with its parameter map.
                                reporter.reportControlMusic(reportCameraId, "play", playParams);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                            throw null;
                        }
                    } else {
                        return;
                    }
                } else {
                    HashMap pauseParams = new HashMap();
                    HashMap soundResources = PlayerState.soundResources;
                    // The pause map carries only the play status and no repeat setting.
                    pauseParams.put("playStatus", "pause");
                    Context context = musicBrowserDialogFragment.getContext();
                    if (context != null) {
                        MessagingManager messagingManager = MessagingManager.getInstance(context);
                        String cameraId = musicBrowserDialogFragment.cameraId;
                        if (cameraId != null) {
                            messagingManager.sendControlMusic(cameraId, pauseParams);
                            PlaybackEventReporter reporter = PlaybackEventReporter.getInstance(context);
                            String reportCameraId = musicBrowserDialogFragment.cameraId;
                            if (reportCameraId != null) {
                                // The pause command is reported under the label "stop" while the
                                // sent map says "pause".
                                reporter.reportControlMusic(reportCameraId, "stop", pauseParams);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                            throw null;
                        }
                    } else {
                        return;
                    }
                }
            case 15:
                PortalViewHolder portalViewHolder = (PortalViewHolder) this.target;
                Intrinsics.checkNotNullParameter(portalViewHolder, "this$0");
                // The context comes from the row's item view, and the launch is skipped when that
                // context is null.
                Context portalContext = portalViewHolder.itemView.getContext();
                if (portalContext != null) {
                    portalContext.startActivity(new Intent(portalContext, LollipopCareActivity.class));
                    return;
                }
                return;
            case 16:
                VideoSummaryViewHolder videoSummaryViewHolder = (VideoSummaryViewHolder) this.target;
                Intrinsics.checkNotNullParameter(videoSummaryViewHolder, "this$0");
                // The page address is read from app configuration under this key instead of being
                // fixed in code.
                String guidelineUrl = AppConfig.getInstance().getString("video_summary_guideline");
                // Builds the same Custom Tabs-style VIEW intent as type 12, but with the
                // configured address.
                Intent guidelineIntent = new Intent("android.intent.action.VIEW");
                Bundle guidelineExtras = new Bundle();
                androidx.core.app.BundleCompat.putBinder(guidelineExtras, "android.support.customtabs.extra.SESSION", null);
                guidelineIntent.putExtras(guidelineExtras);
                guidelineIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                guidelineIntent.setData(Uri.parse(guidelineUrl));
                videoSummaryViewHolder.itemView.getContext().startActivity(guidelineIntent, null);
                return;
            case 17:
                SeltaVioActivity seltaVioActivity = (SeltaVioActivity) this.target;
                Intrinsics.checkNotNullParameter(seltaVioActivity, "this$0");
                seltaVioActivity.onBackPressed();
                return;
            case 18:
                EventListFragment eventListFragment = (EventListFragment) this.target;
                Intrinsics.checkNotNullParameter(eventListFragment, "this$0");
                // The clicked view becomes the popup's anchor, so it must be non-null.
                Intrinsics.checkNotNullExpressionValue(view, "v");
                Context requireContext = eventListFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                PopupMenu popupMenu = new PopupMenu(requireContext, view);
                // The item listener is set before the menu is inflated and shown, so every item
                // click reaches the listener that holds this fragment.
                popupMenu.setOnMenuItemClickListener(new EventListMenuItemClickListener(eventListFragment));
                popupMenu.inflate(R.menu.event_list_menu);
                popupMenu.show();
                return;
            case 19:
                PromoFabDialog promoFabDialog = (PromoFabDialog) this.target;
                Intrinsics.checkNotNullParameter(promoFabDialog, "this$0");
                // The click is logged before the preference is written or the dialog closes.
                promoFabDialog.logEvent("promo_remind_click");
                CameraPreferences repository = promoFabDialog.getRepository();
                // A missing set is read as empty. Example: no stored set plus promotion "a" gives
                // {"a"}.
                Set<String> stringSet = promoFabDialog.getRepository().getSp().getStringSet("remind_promotion_set", null);
                // A new set is built rather than the stored one being changed. Adding a name
                // already present leaves the set's contents the same, for example {"a"} plus "a"
                // stays {"a"}.
                Set remindSet = kotlin.collections.SetsKt.plus(stringSet == null ? EmptySet.INSTANCE : stringSet, promoFabDialog.getPromoData().getPromotionName());
                // Throws if the repository is null before an editor is opened.
                Objects.requireNonNull(repository);
                SharedPreferences.Editor editor = repository.getSp().edit();
                Intrinsics.checkNotNullExpressionValue(editor, "editor");
                editor.putStringSet("remind_promotion_set", remindSet);
                // apply commits the change in memory at once and writes it to disk in the
                // background, so the dismiss that follows does not wait on storage.
                editor.apply();
                promoFabDialog.dismiss();
                return;
            case 20:
                DataHistoryActivity dataHistoryActivity = (DataHistoryActivity) this.target;
                Intrinsics.checkNotNullParameter(dataHistoryActivity, "this$0");
                String historyCameraId = dataHistoryActivity.cameraId;
                if (historyCameraId != null) {
                    // The camera id travels as an intent extra under this key. If the property was
                    // never set, the else branch throws instead of launching.
                    dataHistoryActivity.startActivity(new Intent(dataHistoryActivity, SensorSetupActivity.class).putExtra("SensorSetupActivity.EXTRA_CAMERA_UID", historyCameraId));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                    throw null;
                }
            case 21:
                SleepEditDataDialogFragment sleepEditDataDialogFragment = (SleepEditDataDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(sleepEditDataDialogFragment, "this$0");
                NavHostFragment.findNavController(sleepEditDataDialogFragment).navigateUp();
                return;
            case 22:
                SleepListFragment sleepListFragment = (SleepListFragment) this.target;
                Intrinsics.checkNotNullParameter(sleepListFragment, "this$0");
                // Example: a start value T becomes T − 604,800,000 ms, which is seven days
                // earlier. A null start value leaves the window unchanged.
                VelteNiaViewModel vm = sleepListFragment.getViewModel();
                Long currentStart = vm.getTodayStart().getValue();
                if (currentStart != null) {
                    vm.getTodayStart().setValue(Long.valueOf(currentStart.longValue() - TimeUnit.DAYS.toMillis(7)));
                    return;
                }
                return;
            case 23:
                AlbumPageViewHolderBinding albumPageViewHolder = (AlbumPageViewHolderBinding) this.target;
                AlbumPageActivity.AlbumPageLauncher albumPageLauncher = AlbumPageActivity.launcher;
                // The target here is a view binding, not a fragment or activity, checked under the
                // name shown.
                Intrinsics.checkNotNullParameter(albumPageViewHolder, "$this_initViews");
                ((BottomNavigationView) albumPageViewHolder.bottomNavigation).setSelectedItemId(R.id.bnMenuProfile);
                return;
            case 24:
                LollipopToolbar lollipopToolbar = (LollipopToolbar) this.target;
                Intrinsics.checkNotNullParameter(lollipopToolbar, "this$0");
                // Forwards the same view to the toolbar's right-button listener; with no listener
                // set, the click does nothing.
                View.OnClickListener onClickListener = lollipopToolbar.getRightButtonListener();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                    return;
                }
                return;
            case 25:
                PelvoTraFragment pelvoTraFragment = (PelvoTraFragment) this.target;
                int defaultIndex = PelvoTraFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(pelvoTraFragment, "this$0");
                BabyPickerPopup babyPickerPopup = pelvoTraFragment.babyNamePopupWindow;
                // Shows the popup anchored at the clicked view. If the popup was never assigned,
                // the click throws UninitializedPropertyAccessException naming
                // babyNamePopupWindow.
                if (babyPickerPopup != null) {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    BabyPickerPopup.Companion.showAtAnchor(babyPickerPopup, view);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("babyNamePopupWindow");
                throw null;
            case 26:
                MideNixFragment mideNixFragment = (MideNixFragment) this.target;
                Intrinsics.checkNotNullParameter(mideNixFragment, "this$0");
                NavHostFragment.findNavController(mideNixFragment).navigateUp();
                return;
            case 27:
                AiDiaryEarnPointTutorialFragment aiDiaryEarnPointTutorialFragment = (AiDiaryEarnPointTutorialFragment) this.target;
                Intrinsics.checkNotNullParameter(aiDiaryEarnPointTutorialFragment, "this$0");
                NavHostFragment.findNavController(aiDiaryEarnPointTutorialFragment).navigate(R.id.action_aiDiaryEarnPointTutorialFragment_to_diaryFragment, null, null);
                return;
            case 28:
                CameraActionSheet cameraActionSheet = (CameraActionSheet) this.target;
                Intrinsics.checkNotNullParameter(cameraActionSheet, "this$0");
                // The handler is an inner instance bound to this sheet and runs as part of its
                // dismissal.
                cameraActionSheet.dismissAndRun(cameraActionSheet.new SecondActionHandler());
                return;
            // Every type outside 0 to 28, including negative values, lands here, so such listeners
            // must wrap an EmptyJournalFragment.
            default:
                EmptyJournalFragment emptyJournalFragment = (EmptyJournalFragment) this.target;
                Intrinsics.checkNotNullParameter(emptyJournalFragment, "this$0");
                NavHostFragment.findNavController(emptyJournalFragment).navigate(R.id.action_just_show_goods, null, null);
                return;
        }
    }
}
