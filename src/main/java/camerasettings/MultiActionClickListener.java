/*
 * Handles a dialog click in one of seven ways chosen by kind, with target and payload cast to the
 * types that kind needs. Kinds 0 to 3 act on camera settings and shared users: opening a settings
 * page, deleting a camera after showing a loading state, batch deleting shared users, or deleting
 * one shared user through ParseClient. Kind 4 maps a chosen photo source label to the camera or
 * the image picker. Kind 5 saves and applies the app theme, and the default kind marks a video
 * summary as deleted in a coroutine.
 */
package camerasettings;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDelegate;

import app.api.ParseClient;

import com.teltavio.lollipop.camerasettings.CameraSettingActivity;
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserListActivity;
import com.teltavio.lollipop.data.VideoSummary;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import com.teltavio.lollipop.videosummary.VideoSummaryListFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.settings.SettingsFragment;

import app.settings.list.ShareUserSettingsFragment;

import app.media.AppUtils;

import videosummary.MarkAsDeleteCoroutineKt;
import videosummary.VideoSummaryViewModel;

import java.util.List;
import java.util.Objects;
import androidx.lifecycle.ViewModelKt;
import com.teltavio.lollipop.R;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Kinds 0 to 5 have their own cases; any other value takes the video summary branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Its meaning depends on kind. For kind 4 it is the fragment, while the choice list sits in
     * target.
     */
    public final Object payload;

    public MultiActionClickListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                CameraSettingActivity cameraSettingActivity = (CameraSettingActivity) target;
                SettingPage settingPage = (SettingPage) payload;
                CameraSettingActivity.CameraSettingLauncher launcher = CameraSettingActivity.CameraSettingLauncher;
                Intrinsics.checkNotNullParameter(cameraSettingActivity, "this$0");
                Intrinsics.checkNotNullParameter(settingPage, "$settingPage");
                cameraSettingActivity.navigateToPage(settingPage);

                break;
            case 1:
                CameraSettingActivity cameraSettingActivity1 = (CameraSettingActivity) target;
                String str = (String) payload;
                // The loading state is shown before the delete request, and str is not
                // null-checked here.
                cameraSettingActivity1.showLoading();
                cameraSettingActivity1.getViewModel().deleteCamera(str);

                break;
            case 2:
                ShareUserListActivity shareUserListActivity = (ShareUserListActivity) target;
                List items = (List) payload;
                int defaultCode = ShareUserListActivity.defaultCode;
                Objects.requireNonNull(shareUserListActivity);
                // A null list skips the deletion, but the dialog is still dismissed.
                if (items != null)
                    shareUserListActivity.planHelper.batchDeleteSharedUsers(items);
                dialogInterface.dismiss();

                break;
            case 3:
                ShareUserSettingsFragment shareUserSettingsFragment = (ShareUserSettingsFragment) target;
                String sharedUserUid = (String) payload;
                Intrinsics.checkNotNullParameter(shareUserSettingsFragment, "this$0");
                Intrinsics.checkNotNullParameter(sharedUserUid, "$sharedUserUid");
                // The shared user is deleted through ParseClient's delete call under the name
                // deleteSharedUser, with the fragment as the last argument.
                ParseClient.getInstance(shareUserSettingsFragment.getActivity()).delete("deleteSharedUser", sharedUserUid, shareUserSettingsFragment);

                break;
            case 4:
                String[] list = (String[]) target;
                EditBabyInfoFragment editBabyInfoFragment = (EditBabyInfoFragment) payload;
                int initialValue = EditBabyInfoFragment.initialValue;
                Intrinsics.checkNotNullParameter(list, "$list");
                Intrinsics.checkNotNullParameter(editBabyInfoFragment, "this$0");
                // Matches by displayed text, as the ChoosePhotoDialog branch in
                // ChoiceClickListener does. An entry matching neither string does nothing.
                String choice = list[i];
                if (Intrinsics.areEqual(choice, editBabyInfoFragment.getString(R.string.dialog_click_listener_text))) {
                    editBabyInfoFragment.onClickTakePhoto();
                } else if (Intrinsics.areEqual(choice, editBabyInfoFragment.getString(R.string.choose_photo_dialog_text))) {
                    editBabyInfoFragment.getPickImageLauncher().launch("image/*");
                }

                break;
            case 5:
                Context context = (Context) target;
                String[] themes = (String[]) payload;
                int defaultValue = SettingsFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(context, "$this_run");
                Intrinsics.checkNotNullParameter(themes, "$themes");
                // themes[i] must exist for every clickable position, so the themes array and the
                // dialog items must line up.
                AppUtils.saveString(context, "settings_appearance", themes[i]);
                // Removing settings_dark_theme means the choice is kept under settings_appearance
                // rather than under both keys.
                AppUtils.removePreference(context, "settings_dark_theme");
                // Position 0 follows the system, 2 forces dark mode, anything else forces light mode
                AppCompatDelegate.setDefaultNightMode(i != 0 ? i != 2 ? 1 : 2 : -1);
                dialogInterface.dismiss();

                break;
            default:
                VideoSummaryListFragment videoSummaryListFragment = (VideoSummaryListFragment) target;
                VideoSummary videoSummary = (VideoSummary) payload;
                Intrinsics.checkNotNullParameter(videoSummaryListFragment, "this$0");
                Intrinsics.checkNotNullParameter(videoSummary, "$videoSummary");
                VideoSummaryViewModel videoSummaryViewModel = videoSummaryListFragment.getViewModel();
                Objects.requireNonNull(videoSummaryViewModel);
                // The view model's exception handler serves as the coroutine context, so a failure
                // in markAsDeleteCoroutine goes to that handler.
                BuildersKt.launch(ViewModelKt.getViewModelScope(videoSummaryViewModel), videoSummaryViewModel.getExceptionHandler(), CoroutineStart.DEFAULT,
                        (scope, cont) -> MarkAsDeleteCoroutineKt.markAsDeleteCoroutine(videoSummaryViewModel, videoSummary, cont));

                break;
        }
    }
}
