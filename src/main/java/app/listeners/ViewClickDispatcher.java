/*
 * Routes clicks from many unrelated screens through one listener. The constructor stores an
 * arbitrary target and an integer id. On each click, onClick switches on the id, casts the target
 * to the type that branch expects and runs that branch's action. Ids 0 through 28 have their own
 * branches, and every other id falls to the default. Pairing an id with a target of another type
 * makes the cast throw ClassCastException at click time, so whoever creates the listener must keep
 * id and target in step.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentManager;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.babyalbum.AiMagicActivity;
import com.teltavio.lollipop.melvavex.BabyInfoActivity;
import com.teltavio.lollipop.melvavex.GalleryView;
import com.teltavio.lollipop.breathing.CameraAngleFailedFragment;
import com.teltavio.lollipop.breathing.FindBabyActivity;
import com.teltavio.lollipop.breathing.LearnMoreActivity;
import com.teltavio.lollipop.camerasettings.CameraSettingActivity;
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity;
import com.teltavio.lollipop.camerasettings.TermsActivity;
import com.teltavio.lollipop.camerasettings.sensor.SensorSetupActivity;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import com.teltavio.lollipop.camerasetup.CameraSetupFragment;
import com.teltavio.lollipop.camerasetup.CameraSetupHelpActivity;
import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.inbox.EventListFragment;
import com.teltavio.lollipop.inbox.EventVideoActivity;
import com.teltavio.lollipop.sensorhistory.DataHistoryActivity;
import com.teltavio.lollipop.videosummary.VideoSummaryActivity;
import com.teltavio.lollipop.config.AppConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.diary.DiarySheetFragment;
import app.melvavex.MelvaVexFragment;
import app.melvavex.BabyListAdapter;
import app.melvavex.CloseDialogClickListener;
import app.breathing.BpmDarkHolder;
import app.camera.CameraSettingViewHolder;
import app.camera.dialog.DialogClickHandler;
import app.camera.dialog.DialogHelper;
import app.camera.dialog2.CameraOptionsSheet;
import app.cameralist.CameraListAdapter;
import app.api.ParseClient;
import app.cameraview.CameraViewModel;
import app.cameraview.WidgetFragment;
import app.cameraview.volume.MusicBrowserDialogFragment;
import app.inbox.InboxViewHolder;
import app.media.AlertDialogFactory;
import app.summary.ui.TutorialDialog;
import app.summary.ui.VideoSummaryViewHolder;
import app.tutorial.TutorialDialogFragment;
import app.ui.MessageDialog;
import app.settings.list.ShareCameraFragment;
import camerasettings.SubscriptionManageFragment;
import camerasetup.CameraSetupDialogFragment;
import promotion.PromoFabDialog;
import sensor.ui.SensorViewHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

/**
 * Click listener shared by several screens; {@code id} selects the action that is run on {@code target}.
 */
public final class ViewClickDispatcher implements View.OnClickListener {
    /**
     * Held as Object because its real type depends on id; each branch casts it again on every
     * click.
     */
    public final Object target;
    /**
     * Fixed at construction; any value outside 0 to 28, including negatives, takes the default
     * branch.
     */
    public final int id;

    public ViewClickDispatcher(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Every case ends in return, so no branch falls through into the next one.
        switch (id) {
            case 0: {
                // Logs one of two analytics events depending on whether face detection has
                // finished, so the back tap is attributed to the result step or the upload step;
                // back navigation runs in both cases.
                AiMagicActivity activity = (AiMagicActivity) target;
                SelectFaceViewModel viewModel = activity.activityViewModel;
                if (viewModel.isDetectionDone()) {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                    Bundle params = new Bundle();
                    params.putString("source", "Android");
                    analytics.logEvent("ai_album_baby_photo_result_tap_back", params);
                } else {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                    Bundle params = new Bundle();
                    params.putString("source", "Android");
                    analytics.logEvent("ai_album_upload_description_tap_back", params);
                }
                activity.onBackPressed();
                return;
            }
            case 1: {
                MelvaVexFragment fragment = (MelvaVexFragment) target;
                Intent intent = new Intent();
                // Opens the system app-details settings page for this app, addressed by a
                // package-scheme URI built from the fragment's own package name.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", fragment.requireContext().getPackageName(), null);
                intent.setData(uri);
                fragment.startActivity(intent);
                return;
            }
            case 2: {
                BabyInfoActivity activity = (BabyInfoActivity) target;
                activity.onBackPressed();
                return;
            }
            case 3: {
                BabyListAdapter.FooterViewHolder holder = (BabyListAdapter.FooterViewHolder) target;
                // The intent is built from the item view's context but started from the button's
                // context; both belong to the same row.
                Intent intent = new Intent(holder.itemView.getContext(), BabyInfoActivity.class);
                intent.putExtra("baby_id", "");
                holder.getButton().getContext().startActivity(intent);
                return;
            }
            case 4: {
                GalleryView galleryView = (GalleryView) target;
                // The flag is flipped before the optional listener is called, so the listener sees
                // the new state; without a listener only the flag changes.
                galleryView.setChecked(!galleryView.getChecked());
                GalleryView.OnCheckedChangeListener listener = galleryView.getCheckedChangeListener();
                if (listener != null) {
                    listener.onCheckedChanged(galleryView);
                }
                return;
            }
            case 5: {
                CameraAngleFailedFragment fragment = (CameraAngleFailedFragment) target;
                // When the screen was reached from subscription, a camera-settings intent with
                // CLEAR_TOP is started and this activity finishes; otherwise it only finishes. A
                // missing CAMERA_ID extra becomes an empty string, so createIntent never receives
                // null.
                if (fragment.requireActivity().getIntent().getBooleanExtra("is_navigate_from_subscription", false)) {
                    String cameraId = fragment.requireActivity().getIntent().getStringExtra("CAMERA_ID");
                    if (cameraId == null) {
                        cameraId = "";
                    }
                    CameraSettingActivity.CameraSettingLauncher launcher = CameraSettingActivity.CameraSettingLauncher;
                    Context context = fragment.requireContext();
                    Intent intent = launcher.createIntent(context, cameraId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    fragment.startActivity(intent);
                    fragment.requireActivity().finish();
                } else {
                    fragment.requireActivity().finish();
                }
                return;
            }
            case 6: {
                BpmDarkHolder holder = (BpmDarkHolder) target;
                // Hands the holder's current bpm value to its own animation opener.
                holder.openBpmAnimation(holder.getBpmData().getBpmValue());
                return;
            }
            case 7: {
                FindBabyActivity activity = (FindBabyActivity) target;
                activity.startActivity(new Intent(activity, LearnMoreActivity.class));
                return;
            }
            case 8: {
                CameraListAdapter adapter = (CameraListAdapter) target;
                // Redraws every row of the camera list without changing any item data.
                adapter.notifyDataSetChanged();
                return;
            }
            case 9: {
                CameraOptionsSheet sheet = (CameraOptionsSheet) target;
                int defaultId = CameraOptionsSheet.DEFAULT_ID;
                // Dismisses the sheet, passing an EditAction created as an inner instance of this
                // same sheet.
                sheet.dismissThen(sheet.new EditAction());
                return;
            }
            case 10: {
                TutorialDialogFragment dialog = (TutorialDialogFragment) target;
                int initialPage = TutorialDialogFragment.initialPage;
                dialog.dismiss();
                return;
            }
            case 11: {
                CameraSettingActivity activity = (CameraSettingActivity) target;
                CameraSettingActivity.CameraSettingLauncher launcher = CameraSettingActivity.CameraSettingLauncher;
                activity.onBackPressed();
                return;
            }
            case 12: {
                SubscriptionContactUsActivity activity = (SubscriptionContactUsActivity) target;
                Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Opens an image picker over external media with request code 0, so the picked
                // image comes back to the activity's result callback under that code.
                activity.startActivityForResult(pickIntent, 0);
                return;
            }
            case 13: {
                SubscriptionManageFragment fragment = (SubscriptionManageFragment) target;
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                // Builds a default custom tab with the instant-apps extra set to true, then opens
                // the in-app purchase help page in it.
                customTabsIntent.intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                String url = "https://support.example/hc/en-us/sections/5736097041817-In-app-purchase";
                customTabsIntent.launchUrl(fragment.requireContext(), Uri.parse(url));
                return;
            }
            case 14: {
                TermsActivity activity = (TermsActivity) target;
                activity.onBackPressed();
                return;
            }
            case 15: {
                ShareCameraFragment fragment = (ShareCameraFragment) target;
                // Returns early, sending nothing and showing no dialog, when there is no camera
                // uid or the hosting activity is gone or finishing.
                if (fragment.getCameraUid() == null) {
                    return;
                }
                Activity activity = fragment.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Request fields: camera id, the share user's email, its roleKey as relationship,
                // and a one-element JSON array holding the user's nickName as permission.
                HashMap<String, Object> map = new HashMap<>();
                String cameraUid = fragment.getCameraUid();
                map.put("cameraId", cameraUid);
                String mail = fragment.getShareUser().email;
                map.put("email", mail);
                String relationship = fragment.getShareUser().roleKey;
                map.put("relationship", relationship);
                JSONArray jsonArray = (new JSONArray()).put(fragment.getShareUser().nickName);
                map.put("permission", jsonArray);
                ParseClient client = ParseClient.getInstance(fragment.getActivity());
                Objects.requireNonNull(client);
                StringBuilder sb = new StringBuilder();
                // The endpoint is the configured base URL followed by /shareCamera.
                sb.append(AppConfig.baseUrl).append('/').append("shareCamera");
                String url = sb.toString();
                JSONObject json = new JSONObject();
                try {
                    // Copies the map into a JSONObject in HashMap iteration order; a JSONException
                    // is only printed, and the request is still sent with the keys copied before
                    // it.
                    for (String key : map.keySet()) {
                        json.put(key, map.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json.toString();
                // Sends the request under the shareCamera name, with the fragment as the last
                // argument, then shows a dialog from DialogHelper on the fragment's activity.
                client.send("shareCamera", url, json, fragment);
                DialogHelper.showDialog(fragment.getActivity(), null);
                return;
            }
            case 16: {
                CameraSetupDialogFragment fragment = (CameraSetupDialogFragment) target;
                CameraSetupActivity setupActivity = fragment.setupActivity;
                // A null setupActivity makes the click do nothing; otherwise the sensor-failed
                // error text is shown through it.
                if (setupActivity != null) {
                    setupActivity.showErrorDialog(R.string.sensor_failed_error_text);
                }
                return;
            }
            case 17: {
                CameraSetupFragment fragment = (CameraSetupFragment) target;
                int defaultFlags = CameraSetupFragment.DEFAULT_FLAGS;
                Objects.requireNonNull(fragment);
                // Starts the setup help screen with argument 1 and the help-fab string, then
                // overrides the transition so it slides up from the bottom while the current
                // screen fades out.
                CameraSetupHelpActivity.Companion.start(fragment.getActivity(), 1, R.string.camera_setup_help_fab);
                fragment.getActivity().overridePendingTransition(R.anim.setup_from_bottom, android.R.anim.fade_out);
                return;
            }
            case 18: {
                TimelineFragment fragment = (TimelineFragment) target;
                CameraViewModel viewModel = fragment.getViewModel();
                // Set on every click, even when the index is already at the cap and nothing else
                // below changes.
                viewModel.skipNextSeek = true;
                // Step to the next interval, capped at the last entry
                Integer currentIndex = viewModel.stepIndex.getValue();
                // With four speed options and index 1 the result is min(2, 3) = 2; at index 3 it
                // stays min(4, 3) = 3; a null index is treated as 1, giving 2 before the cap.
                int nextIndex = Math.min(1 + (currentIndex != null ? currentIndex : 1), viewModel.speedOptions.size() - 1);
                Integer previousIndex = viewModel.stepIndex.getValue();
                // The interval and index are written only when the index was unset or actually
                // moves, so a click at the cap leaves stepMillis as it was and does not set
                // stepIndex again.
                if (previousIndex == null || nextIndex != previousIndex) {
                    viewModel.stepMillis = ((Number) viewModel.speedOptions.get(nextIndex)).longValue();
                    viewModel.stepIndex.setValue(nextIndex);
                }
                return;
            }
            case 19: {
                WidgetFragment fragment = (WidgetFragment) target;
                FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
                // Shows the sheet only when the manager has not saved its state, since showing
                // after that throws IllegalStateException, and only when no sheet with that tag
                // exists, so repeated taps don't stack copies.
                if (!parentFragmentManager.isStateSaved()
                        && parentFragmentManager.findFragmentByTag("AiCompanionBottomSheetFragment") == null) {
                    new DiarySheetFragment().show(parentFragmentManager, "AiCompanionBottomSheetFragment");
                }
                return;
            }
            case 20: {
                MusicBrowserDialogFragment dialog = (MusicBrowserDialogFragment) target;
                // Removes the pending countdown ticker from the handler before dismissing, so the
                // ticker is not left queued after the dialog closes.
                dialog.getHandler().removeCallbacks(dialog.getCountdownTicker());
                dialog.dismiss();
                return;
            }
            case 21: {
                CameraSettingViewHolder holder = (CameraSettingViewHolder) target;
                int zeroIndex = CameraSettingViewHolder.ZERO_INDEX;
                FragmentManager fragmentManager = holder.fragmentManager;
                String cameraId = holder.getCameraId();
                // The tag lookup keeps a second music browser from opening while one is already
                // attached; the camera id reaches the dialog through the arg_camera_id argument.
                if (fragmentManager.findFragmentByTag("MusicPlayerFragment") == null) {
                    MusicBrowserDialogFragment dialog = new MusicBrowserDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_camera_id", cameraId);
                    dialog.setArguments(bundle);
                    dialog.show(fragmentManager, "MusicPlayerFragment");
                }
                return;
            }
            case 22: {
                SensorViewHolder holder = (SensorViewHolder) target;
                int itemType = SensorViewHolder.DEFAULT_ITEM_TYPE;
                Context context = holder.itemView.getContext();
                // Opens sensor setup for the holder's camera id; nothing happens if the item view
                // has no context.
                if (context != null) {
                    context.startActivity(SensorSetupActivity.Companion.getLaunchIntent(context, holder.getViewModel().cameraId));
                }
                return;
            }
            case 23: {
                TutorialDialog dialog = (TutorialDialog) target;
                dialog.dismiss();
                return;
            }
            case 24: {
                VideoSummaryViewHolder holder = (VideoSummaryViewHolder) target;
                int viewType = VideoSummaryViewHolder.VIEW_TYPE;
                Context context = holder.itemView.getContext();
                String cameraId = holder.getViewModel().cameraId;
                Intent intent = new Intent(context, VideoSummaryActivity.class);
                intent.putExtra("camera_id", cameraId);
                // Opens the video summary for this camera with jump_to_settings set to true.
                intent.putExtra("jump_to_settings", true);
                holder.itemView.getContext().startActivity(intent);
                return;
            }
            case 25: {
                EventListFragment fragment = (EventListFragment) target;
                int selectedCount = fragment.getViewModel().getSelectedEvents().size();
                String message;
                // Uses the plural text with the count formatted in when more than one event is
                // selected, and the single-event text for one or zero; for 3 selected, the format
                // receives the single argument 3.
                if (selectedCount > 1) {
                    String format = fragment.getString(R.string.dialog_msg_delete_events_confirm);
                    message = String.format(format, Arrays.copyOf(new Object[] {Integer.valueOf(selectedCount)}, 1));
                } else {
                    message = fragment.getString(R.string.dialog_msg_delete_event_confirm);
                }
                MessageDialog.Builder builder = AlertDialogFactory.newBuilder(fragment.getContext(), message);
                builder.setNegativeButton(fragment.getResources().getString(R.string.dialog_btn_no), CloseDialogClickListener.dismissEventList);
                String positiveText = fragment.getResources().getString(R.string.dialog_btn_yes);
                // No closes through a shared listener, while Yes goes to a DialogClickHandler on
                // this fragment with id 8, set straight on the builder's fields before create and
                // show.
                DialogClickHandler positiveHandler = new DialogClickHandler(fragment, 8);
                builder.positiveText = positiveText;
                builder.positiveListener = positiveHandler;
                builder.create().show();
                return;
            }
            case 26: {
                EventVideoActivity activity = (EventVideoActivity) target;
                // Three-way toggle: when the playback state equals 4 the player is rewound to 0,
                // prepared again and started; otherwise a playing player is paused and any other
                // state resumes play.
                if (activity.getPlayer().getPlaybackState() == 4) {
                    activity.getPlayer().seekTo(0L);
                    activity.prepareVideo();
                    activity.getPlayer().setPlayWhenReady(true);
                } else if (activity.getPlayer().isPlaying()) {
                    activity.getPlayer().setPlayWhenReady(false);
                } else {
                    activity.getPlayer().setPlayWhenReady(true);
                }
                return;
            }
            case 27: {
                InboxViewHolder holder = (InboxViewHolder) target;
                int viewType = InboxViewHolder.VIEW_TYPE;
                Function1<View, Unit> onItemClick = holder.getOnItemClick();
                // Forwards the clicked view itself to the holder's item-click function.
                onItemClick.invoke(view);
                return;
            }
            case 28: {
                PromoFabDialog dialog = (PromoFabDialog) target;
                // Logs promo_minimize_click before dismissing, so the event is recorded on every
                // minimize tap.
                dialog.logEvent("promo_minimize_click");
                dialog.dismiss();
                return;
            }
            default: {
                DataHistoryActivity activity = (DataHistoryActivity) target;
                // For any unmatched id the target must be a DataHistoryActivity, which this simply
                // finishes.
                activity.finish();
                return;
            }
        }
    }
}
