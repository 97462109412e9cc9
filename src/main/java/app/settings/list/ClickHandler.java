/*
 * Runs one of four dialog click actions, chosen by kind, using first and second as that action's
 * context objects, which are cast to the expected types only when the click arrives. Kind 0 opens
 * the care page for the share list activity's camera and then batch-deletes the given shared
 * users. Kind 1 stores a number picker's value. Kind 2 stores the chosen theme and applies its
 * night mode. Any other kind stores the ringtone dialog's target URL and selected ringtone name.
 * Every branch returns on its own, so there is no fall-through between kinds.
 */
package app.settings.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatDelegate;

import app.media.AppUtils;
import app.settings.RingtoneDialog;
import kotlin.jvm.internal.Intrinsics;
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserListActivity;
import com.teltavio.lollipop.purchase.CarePageActivity;
import com.teltavio.lollipop.veltenia.SleepListFragment;
import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.List;

public final class ClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: only 0, 1 and 2 have their own cases, and every other value,
     * negative ones included, takes the ringtone branch.
     */
    public final int kind;
    /**
     * Together with second, this must hold the types that kind's branch casts to; a mismatch fails
     * with a ClassCastException when the button is clicked, not when the handler is built.
     */
    public final Object first;
    public final Object second;

    public ClickHandler(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.kind) {
            case 0:
                ShareUserListActivity shareUserListActivity = (ShareUserListActivity) this.first;
                List list = (List) this.second;

                // Open the care page for this camera
                String cameraId = shareUserListActivity.cameraUid;
                // A null camera uid throws here, before the care page starts and before any users
                // are deleted.
                Intrinsics.checkNotNullParameter(cameraId, "cameraId");
                Intent carePageIntent = new Intent(shareUserListActivity, CarePageActivity.class);
                carePageIntent.putExtra("CAMERA_ID", cameraId);
                carePageIntent.putExtra("from", "ShareUserListActivity");
                carePageIntent.putExtra("plan_no", "");
                shareUserListActivity.startActivity(carePageIntent);

                // A null list skips the deletion, but the care page has already been started
                // either way.
                if (list != null) {
                    shareUserListActivity.planHelper.batchDeleteSharedUsers(list);
                }

                dialog.dismiss();
                return;
            case 1:
                MaterialToolbar materialToolbar = (MaterialToolbar) this.first;
                NumberPicker numberPicker = (NumberPicker) this.second;

                Intrinsics.checkNotNullParameter(numberPicker, "$numberPicker");

                // Saves the picker's current value rather than the clicked index i, and this
                // branch leaves the dialog open.
                AppUtils.saveInt(materialToolbar.getContext(), "sleep_log_day_start", numberPicker.getValue());
                return;
            case 2:
                Context context = (Context) this.first;
                String[] strArr = (String[]) this.second;

                int noPosition = ProfileFragment.NO_POSITION;
                Intrinsics.checkNotNullParameter(context, "$this_run");
                Intrinsics.checkNotNullParameter(strArr, "$themes");

                // i is the position of the clicked theme and must be a valid index into strArr;
                // that string is stored and the separate settings_dark_theme key is removed.
                AppUtils.saveString(context, "settings_appearance", strArr[i]);
                AppUtils.removePreference(context, "settings_dark_theme");
                // Choice 0 follows the system (-1), choice 2 is night mode (2), others are day mode (1)
                AppCompatDelegate.setDefaultNightMode(i == 0 ? -1 : i == 2 ? 2 : 1);

                dialog.dismiss();
                return;
            default:
                RingtoneDialog ringtoneDialog = (RingtoneDialog) this.first;
                String[] strArr2 = (String[]) this.second;

                int noSelection = RingtoneDialog.NO_SELECTION;
                Intrinsics.checkNotNullParameter(ringtoneDialog, "this$0");
                Intrinsics.checkNotNullParameter(strArr2, "$alarmList");

                Context ringtoneContext = ringtoneDialog.requireContext();
                String targetUrl = ringtoneDialog.targetUrl;
                // A null targetUrl throws UninitializedPropertyAccessException, so nothing is
                // saved until the dialog has a target set.
                if (targetUrl == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("targetUrl");
                    throw null;
                }
                AppUtils.saveString(ringtoneContext, "audio_monitor_alarm_ringtone_url", targetUrl);
                // The name is taken at selectedIndex, not at the clicked index i, so selectedIndex
                // must be valid for strArr2; the URL is saved first, so a bad index still leaves
                // the new URL stored.
                AppUtils.saveString(ringtoneDialog.requireContext(), "audio_monitor_alarm_ringtone_name", strArr2[ringtoneDialog.selectedIndex]);
                return;
        }
    }
}
