/*
 * Routes a single dialog button click to a per-screen action picked by kind, casting target to the
 * screen or callback type that kind expects. Most kinds forward straight to one method on that
 * object, such as refreshing settings, finishing an activity, navigating or showing another
 * dialog. A few do more. Kinds 4 and 15 cancel a view model job before clearing its result, and
 * kind 5 turns two number pickers into a seconds value sent to messaging and telemetry. Kind 6
 * looks up a snooze value by the dialog's selected index, and the default kind launches a
 * coroutine and dismisses the dialog.
 */
package camerasettings;

import kotlinx.coroutines.Job;

import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.cameraview.CameraViewModel;
import app.cameraview.WidgetFragment;

import camerasetup.CameraSetupDialogFragment;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import com.teltavio.lollipop.cameraview.CameraActivity;
import com.teltavio.lollipop.ui.activity.AlbumPageActivity;
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment;
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment;
import com.teltavio.lollipop.ui.fragment.createstory.AiTagPreviewFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.MemberSelectionFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.RemoveBabyInfoFragment;
import com.teltavio.lollipop.usersettings.NotificationSettingActivity;
import com.teltavio.lollipop.usersettings.UserSettingActivity;
import com.teltavio.lollipop.videosummary.VideoSummaryListFragment;
import com.teltavio.lollipop.videosummary.VideoSummarySettingsFragment;

import com.teltavio.lollipop.databinding.CameraSetupStateBinding;

import dialog.SnoozeDialogFragment;

import app.diary.DeleteBabyCoroutineKt;

import messaging.MessagingManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.reflect.KProperty;

import telemetry.PlaybackEventReporter;

import app.media.AppUtils;

import videosummary.SetVideoDurationCoroutineKt;
import videosummary.VideoSummaryViewModel;

import app.cameraview.volume.CountdownTimerDialogFragment;

import java.util.HashMap;
import androidx.lifecycle.ViewModelKt;
import androidx.navigation.fragment.NavHostFragment;

/**
 * Click handler shared by many dialogs. Kind picks the action and the type that target must have.
 * Kinds 0 to 7 and 9 to 15 have their own cases, and any other value sets the video summary duration.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Chosen once at construction. Since kind 8 has no case, it also takes the default branch.
     */
    public final int kind;
    /**
     * Held as Object and cast per kind, so passing the wrong type fails only when the button is
     * clicked, with ClassCastException.
     */
    public final Object target;

    public DialogActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                PrivacyModeFragment _this = (PrivacyModeFragment) target;
                Intrinsics.checkNotNullParameter(_this, "this$0");
                // InstanceCancelListener calls the same method when the dialog is cancelled, so
                // both clicking and cancelling end in refreshSettings.
                _this.refreshSettings();

                break;
            case 1:
                CameraSetupDialogFragment cameraSetupDialogFragment = (CameraSetupDialogFragment) target;
                int defaultFlag = CameraSetupActivity.defaultFlag;
                CameraSetupStateBinding cameraSetupState = cameraSetupDialogFragment.setupState;
                // When the fragment holds no setup state binding, the click does nothing.
                if (cameraSetupState != null)
                    cameraSetupDialogFragment.setHelpAction(cameraSetupState, CameraSetupDialogFragment.SetupHelpAction.GET_HELP);

                break;
            case 2:
                kotlin.jvm.functions.Function0 onPressedPositiveButton = (kotlin.jvm.functions.Function0) target;
                String[] list = CameraSetupDialogFragment.ITEMS;
                Intrinsics.checkNotNullParameter(onPressedPositiveButton, "$onPressedPositiveButton");
                // The callback comes from the code that built the dialog; this listener adds no
                // logic around it.
                onPressedPositiveButton.invoke();

                break;
            case 3:
                CameraActivity cameraActivity = (CameraActivity) target;
                Intrinsics.checkNotNullParameter(cameraActivity, "this$0");
                cameraActivity.finish();

                break;
            case 4:
                WidgetFragment widgetFragment = (WidgetFragment) target;
                Intrinsics.checkNotNullParameter(widgetFragment, "this$0");
                CameraViewModel cameraViewModel = widgetFragment.getViewModel();
                // Any running download is cancelled before resetResult runs. With no job, only the
                // result is reset.
                Job cancellableJob = cameraViewModel.getDownloadJob();
                if (cancellableJob != null) {
                    cancellableJob.cancel(null);
                }
                cameraViewModel.resetResult();

                break;
            case 5:
                CountdownTimerDialogFragment countdownTimerDialogFragment = (CountdownTimerDialogFragment) target;
                int defaultValue = CountdownTimerDialogFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(countdownTimerDialogFragment, "this$0");
                BaseBundle arguments = countdownTimerDialogFragment.getArguments();
                // A missing arguments bundle and a missing key both yield an empty camera id, so
                // the calls below never get null.
                String cameraId = arguments != null ? arguments.getString("arg_camera_id") : null;
                if (cameraId == null) {
                    cameraId = "";
                }
                HashMap hashMap = new HashMap();
                NumberPicker hour = countdownTimerDialogFragment.hour;
                // A picker that was never assigned throws UninitializedPropertyAccessException
                // instead of sending a value.
                if (hour == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hour");
                    throw null;
                }
                long hourMillis = hour.getValue() * 3600000L;
                NumberPicker minute = countdownTimerDialogFragment.minute;
                if (minute == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("minute");
                    throw null;
                }
                // Both pickers are converted to milliseconds, then to whole seconds. For example,
                // 1 hour and 30 minutes gives 3600000 + 1800000 = 5400000 ms, stored as 5400 under
                // countdownTimer.
                hashMap.put("countdownTimer", ((hourMillis + minute.getValue() * 60000L) / 1000L));
                Context context = countdownTimerDialogFragment.getContext();
                // A fragment with no context sends nothing and reports nothing. Otherwise the same
                // map goes to both calls.
                if (context != null) {
                    MessagingManager.getInstance(context).sendControlMusic(cameraId, hashMap);
                    PlaybackEventReporter.getInstance(context).reportControlMusic(cameraId,
                        "control", hashMap);
                }

                break;
            case 6:
                SnoozeDialogFragment snoozeDialogFragment = (SnoozeDialogFragment) target;
                int defaultValue2 = SnoozeDialogFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(snoozeDialogFragment, "this$0");
                // getSelectedIndex picks the entry in the int array resource, so it must be within
                // the array's bounds. The value is then multiplied by 1000, e.g. 300 becomes
                // 300000.
                int snoozeTime = snoozeDialogFragment.getResources().getIntArray(R.array.dialog_action_listener)[snoozeDialogFragment.getSelectedIndex()];
                SnoozeDialogFragment.SnoozeListener listener = snoozeDialogFragment.getListener();
                // With no listener the choice is dropped.
                if (listener != null)
                    listener.onSnoozeSelected(snoozeTime * 1000L);

                break;
            case 7:
                PelvoTraFragment pelvoTraFragment = (PelvoTraFragment) target;
                int defaultIndex = PelvoTraFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(pelvoTraFragment, "this$0");
                // Closes the whole host activity, not just the fragment. requireActivity throws
                // IllegalStateException if the fragment is detached.
                pelvoTraFragment.requireActivity().finish();

                break;
            case 9:
                AiTagPreviewFragment aiTagPreviewFragment = (AiTagPreviewFragment) target;
                Intrinsics.checkNotNullParameter(aiTagPreviewFragment, "this$0");
                AlbumPageActivity.AlbumPageLauncher albumPageLauncher = AlbumPageActivity.launcher;
                Fragment fragment = aiTagPreviewFragment;
                FragmentActivity requireActivity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                // The album page is started from the fragment's host activity, which must be
                // attached.
                albumPageLauncher.launch(requireActivity);

                break;
            case 10:
                AiDiaryCreationFragment aiDiaryCreationFragment = (AiDiaryCreationFragment) target;
                Intrinsics.checkNotNullParameter(aiDiaryCreationFragment, "this$0");
                // Goes back one step in the navigation graph rather than closing the activity.
                NavHostFragment.findNavController(aiDiaryCreationFragment).navigateUp();

                break;
            case 11:
                MemberSelectionFragment memberSelectionFragment = (MemberSelectionFragment) target;
                Intrinsics.checkNotNullParameter(memberSelectionFragment, "this$0");
                // Navigates to the subscribeRegistrationFlowFragment destination with no arguments
                // and no navigation options.
                NavHostFragment.findNavController(memberSelectionFragment).navigate(R.id.subscribeRegistrationFlowFragment, null, null);

                break;
            case 12:
                RemoveBabyInfoFragment removeBabyInfoFragment = (RemoveBabyInfoFragment) target;
                int defaultValue3 = RemoveBabyInfoFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(removeBabyInfoFragment, "this$0");
                // The removal itself runs inside launchDeleteBaby; this listener only hands over
                // the fragment.
                DeleteBabyCoroutineKt.launchDeleteBaby(removeBabyInfoFragment);

                break;
            case 13:
                NotificationSettingActivity.DurationPickerDialogFragment durationPickerDialogFragment =
                        (NotificationSettingActivity.DurationPickerDialogFragment) target;
                int defaultValue4 = NotificationSettingActivity.DurationPickerDialogFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(durationPickerDialogFragment, "this$0");
                // The clicked item's index i is saved as play_duration, not a duration value, so
                // the order of the dialog's items defines what each stored number means.
                AppUtils.saveInt(durationPickerDialogFragment.requireContext(), "play_duration", i);

                break;
            case 14:
                UserSettingActivity userSettingActivity = (UserSettingActivity) target;
                Intrinsics.checkNotNullParameter(userSettingActivity, "this$0");
                // Delegates to the activity, which shows the email confirmation dialog.
                userSettingActivity.showConfirmEmailDialog();

                break;
            case 15:
                VideoSummaryListFragment videoSummaryListFragment = (VideoSummaryListFragment) target;
                Intrinsics.checkNotNullParameter(videoSummaryListFragment, "this$0");
                VideoSummaryViewModel videoSummaryViewModel = videoSummaryListFragment.getViewModel();
                // Uses the same cancel-then-clear order as kind 4, applied to the video summary
                // view model.
                Job cancellableJob2 = videoSummaryViewModel.getJob();
                if (cancellableJob2 != null) {
                    cancellableJob2.cancel(null);
                }
                videoSummaryViewModel.clearOperationResult();

                break;
            default:
                VideoSummarySettingsFragment videoSummarySettingsFragment = (VideoSummarySettingsFragment) target;
                Intrinsics.checkNotNullParameter(videoSummarySettingsFragment, "this$0");
                VideoSummaryViewModel videoSummaryViewModel2 = videoSummarySettingsFragment.getViewModel();
                // Item 0 maps to 30 and any other item to 60, so a third item would also give 60.
                final int duration = (i == 0) ? 30 : 60;
                // The view model's exception handler is the coroutine context, so an exception
                // from the duration call reaches that handler.
                BuildersKt.launch(ViewModelKt.getViewModelScope(videoSummaryViewModel2),
                        videoSummaryViewModel2.getExceptionHandler(), CoroutineStart.DEFAULT,
                        (scope, cont) -> SetVideoDurationCoroutineKt.setVideoDurationCoroutine(videoSummaryViewModel2, duration, cont));
                // The dialog is dismissed right after launching, without waiting for the duration
                // to be saved.
                dialogInterface.dismiss();

                break;
        }
    }
}
