/*
 * Handles dialog button clicks for several screens through one listener: kind selects the action,
 * and target must be the screen type that kind casts to. The actions are completing an app update,
 * setting the device's default timezone on camera settings through a coroutine, saving a shared
 * user's chosen relationship, finishing an activity, reporting a snooze cancellation, opening the
 * album page, and, for any other kind, dismissing a bottom sheet. A target of the wrong type
 * throws a ClassCastException on click.
 */
package app.camera.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.camerasettings.CameraSettingActivity;
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserItem;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import com.teltavio.lollipop.cameraview.CameraActivity;
import com.teltavio.lollipop.ui.activity.AlbumPageActivity;
import com.teltavio.lollipop.ui.fragment.createstory.AiTagPreviewFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.MemberSelectionFragment;

import camerasettings.CameraSettingViewModel;
import camerasettings.SetTimezoneContinuationKt;
import app.util.MiscUtils;
import app.settings.list.ShareUserSettingsFragment;
import dialog.SnoozeDialogFragment;

import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;
import com.teltavio.lollipop.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {

  public final int kind;
  public final Object target;

  @Override
  public final void onClick(DialogInterface di, int which) {
    switch (kind) {
      case 0: {
        MainActivity target = (MainActivity)this.target;
        target.getAppUpdateManager().completeUpdate();
        return;
      }
      case 1: {
        CameraSettingActivity target = (CameraSettingActivity)this.target;
        DialogHelper.showDialog(target, null);
        CameraSettingViewModel v = target.getViewModel();
        Objects.requireNonNull(v);
        // The zone id is read at click time, so the view model receives the device's zone as it is
        // at that moment.
        String timezoneId = TimeZone.getDefault().getID();
        MiscUtils.launch(v.getViewModelScope(), null, null, (scope, cont) -> SetTimezoneContinuationKt.setTimezone(v, timezoneId, cont), 3);
        return;
      }
      case 2: {
        ShareUserSettingsFragment target = (ShareUserSettingsFragment)this.target;
        // which is the index of the tapped list entry, so the list shown must follow the order of
        // relationParseArray. The same entry goes into the local update map and into the update
        // request.
        target.getUpdateMap().put(R.string.share_member_role, target.relationParseArray[which]);
        ShareUserItem shareUserItem = target.shareUserItem;
        String relationship = target.relationParseArray[which];
        // The update map changes even when the fragment is detached. updateSharedUser is called
        // only while the fragment has an activity that is not finishing.
        if (target.getActivity() != null) {
          Activity activity = target.getActivity();
          if (!activity.isFinishing()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("relationship", relationship);
            target.updateSharedUser(shareUserItem.userId, map, target);
          }
        }

        // For this kind the dialog is dismissed in every case, even when no update was sent.
        di.dismiss();
        return;
      }
      case 3: {
        CameraSetupActivity target = (CameraSetupActivity)this.target;
        target.finish();
        return;
      }
      case 4: {
        CameraActivity target = (CameraActivity)this.target;
        target.finish();
        return;
      }
      case 5: {
        SnoozeDialogFragment target = (SnoozeDialogFragment)this.target;
        SnoozeDialogFragment.SnoozeListener listener = target.getListener();
        if (listener != null) {
          listener.onSnoozeCancelled();
        }

        return;
      }
      case 6: {
        AiTagPreviewFragment target = (AiTagPreviewFragment)this.target;
        AlbumPageActivity.AlbumPageLauncher launcher = AlbumPageActivity.launcher;
        FragmentActivity activity = target.requireActivity();
        launcher.launch(activity);
        return;
      }
      default: {
        MemberSelectionFragment target = (MemberSelectionFragment)this.target;
        target.dismissBottomSheet();
      }
    }
  }

  public DialogClickListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }
}
