/*
 * Handles a dialog click in one of three ways chosen by kind, with target and payload cast to the
 * types that kind expects. Kind 0 runs removeCameraJob with the activity and a baby id string in
 * the activity's lifecycle scope. Kind 1 maps a chosen photo source label to a listener callback.
 * Any other kind previews the alarm sound at the clicked index and records the choice on the
 * RingtoneDialog.
 */
package camerasettings;

import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.teltavio.lollipop.camerasettings.CameraSettingActivity;

import dialog.ChoosePhotoDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.LifecycleOwnerKt;
import com.teltavio.lollipop.camerasettings.RemoveCameraJobKt;

import app.settings.RingtoneDialog;
import com.teltavio.lollipop.R;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Its type depends on kind: CameraSettingActivity, String[] or RingtoneDialog. A mismatched
     * object fails with ClassCastException only when clicked.
     */
    public final Object target;
    /**
     * A String baby id, a ChoosePhotoDialog or a String[] of sound URIs, matching the kind of
     * target.
     */
    public final Object payload;

    public ChoiceClickListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                CameraSettingActivity cameraSettingActivity = (CameraSettingActivity) target;
                String str = (String) payload;
                CameraSettingActivity.CameraSettingLauncher launcher = CameraSettingActivity.CameraSettingLauncher;
                Intrinsics.checkNotNullParameter(cameraSettingActivity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$babyId");
                // The lifecycle scope ties the removal to the activity, so the job is cancelled
                // when the activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(cameraSettingActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, cont) -> RemoveCameraJobKt.removeCameraJob(cameraSettingActivity, str, cont));

                break;
            case 1:
                String[] list = (String[]) target;
                ChoosePhotoDialog choosePhotoDialog = (ChoosePhotoDialog) payload;
                Intrinsics.checkNotNullParameter(list, "$list");
                Intrinsics.checkNotNullParameter(choosePhotoDialog, "this$0");
                String choice = list[i];
                // Choices are matched by their displayed text, so the list must be built from the
                // same two string resources. An entry matching neither is ignored, and so is a
                // click when no listener is set.
                if (Intrinsics.areEqual(choice, choosePhotoDialog.getString(R.string.dialog_click_listener_text))) {
                    ChoosePhotoDialog.ChoosePhotoListener choosePhotoListener = choosePhotoDialog.getListener();
                    if (choosePhotoListener != null) {
                        choosePhotoListener.onCameraSelected();
                    }
                } else if (Intrinsics.areEqual(choice, choosePhotoDialog.getString(R.string.choose_photo_dialog_text))) {
                    ChoosePhotoDialog.ChoosePhotoListener choosePhotoListener2 = choosePhotoDialog.getListener();
                    if (choosePhotoListener2 != null) {
                        choosePhotoListener2.onAlbumSelected();
                    }
                }

                break;
            default:
                RingtoneDialog ringtoneDialog = (RingtoneDialog) target;
                String[] alarmUris = (String[]) payload;
                int noSelection = RingtoneDialog.NO_SELECTION;
                Intrinsics.checkNotNullParameter(ringtoneDialog, "this$0");
                Intrinsics.checkNotNullParameter(alarmUris, "$alarmUirList");
                ringtoneDialog.selectedIndex = i;
                String uriString = alarmUris[i];
                Ringtone ringtone = ringtoneDialog.ringtone;
                if (ringtone != null) {
                    // Stopping the previous preview first keeps only one sound playing when the
                    // user taps several entries in turn.
                    ringtone.stop();
                }
                // An empty or null entry falls back to the default sound of type 4 (TYPE_ALARM);
                // any other entry is parsed as a URI.
                Uri defaultUri = TextUtils.isEmpty(uriString) ?
                        RingtoneManager.getDefaultUri(4) : Uri.parse(uriString);
                Ringtone ringtone1 = RingtoneManager.getRingtone(ringtoneDialog.requireContext(), defaultUri);
                // Usage 4 is USAGE_ALARM, so the preview plays as an alarm sound.
                ringtone1.setAudioAttributes(new AudioAttributes.Builder().setUsage(4).build());
                ringtoneDialog.ringtone = ringtone1;
                ringtone1.play();
                // The raw string is stored, not the resolved URI, so picking the empty entry
                // leaves targetUrl empty even though the default sound played.
                ringtoneDialog.targetUrl = uriString;

                break;
        }
    }
}
