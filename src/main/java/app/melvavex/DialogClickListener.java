/*
 * A single dialog click listener class serves seven kinds of dialog, chosen by kind. first and
 * second hold the two values each branch needs and are cast to that branch's types, so a listener
 * must be given the pair that matches its kind or the cast throws ClassCastException. Kinds 0 and
 * 2 match the tapped label of a photo-source picker against string resources. Kind 1 applies a
 * video rotation to a camera, kind 3 refreshes a gender button, kind 4 deletes a phrase, kind 5
 * stores an alarm delay, and every other kind sends a password reset.
 */
package app.melvavex;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.camera.dialog.DialogHelper;
import app.media.AppUtils;
import app.repository.CamSettingRepository;
import app.settings.AlarmDelayDialog;
import app.settings.PasswordResetSender;
import app.util.MiscUtils;
import camerasettings.CameraSettingViewModel;
import com.teltavio.lollipop.melvavex.BabyInfoActivity;
import com.teltavio.lollipop.camerasettings.CameraSettingActivity;
import com.teltavio.lollipop.data.UserPhrase;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.PhraseDetailFragment;
import com.teltavio.lollipop.usersettings.SessionManagerActivity;
import com.teltavio.lollipop.widget.SettingItemDialogButton;
import com.teltavio.lollipop.databinding.SnackbarBinding;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.Objects;
import com.teltavio.lollipop.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Branch selector for onClick; values 0 to 5 have their own cases, and any other value runs
     * the password-reset branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogClickListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                final String[] list = (String[]) first;
                final BabyInfoActivity activity = (BabyInfoActivity) second;


                Intrinsics.checkNotNullParameter(list, "$list");
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // which is the tapped row, so it must be a valid index into list. The action is
                // chosen by comparing the row text with two string resources, and a row that
                // matches neither does nothing.
                String str = list[which];
                if (Intrinsics.areEqual(str, activity.getString(R.string.dialog_click_listener_text))) {
                    activity.launchCamera();
                } else if (Intrinsics.areEqual(str, activity.getString(R.string.choose_photo_dialog_text))) {
                    activity.pickImageLauncher.launch("image/*");
                }
                return;
            }
            case 1: {
                final CameraSettingActivity activity = (CameraSettingActivity) first;
                final IntRef index = (IntRef) second;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(index, "$index");

                DialogHelper.showDialog(activity, null);
                int k;
                int i = index.element;
                // Maps the chosen row to a rotation: index 0 gives 0, index 1 gives 180, and any
                // other index gives -1. For example, picking the second row stores and sends
                // rotateVideo 180.
                if (i != 0) {
                    k = i != 1 ? -1 : 180;
                } else {
                    k = 0;
                }

                final CameraSettingViewModel viewModel = activity.getCameraSettingViewModel();
                final CamSettingRepository repository = viewModel.getSettingsRepository();
                final String cameraUid = viewModel.getCameraUid();
                Objects.requireNonNull(repository);
                Intrinsics.checkNotNullParameter(cameraUid, "cameraUid");
                final HashMap<String, LollipopContent.CamSetting> editedCamSettingMap = repository.getEditedCamSettingMap();

                // A new CamSetting built from the stored one carries the new rotation. It goes
                // into the repository's edited-settings map under the camera uid and replaces any
                // earlier edit for that camera.
                final LollipopContent.CamSetting camSetting = new LollipopContent.CamSetting(repository.getCamSetting(cameraUid));
                camSetting.rotateVideo = k;
                editedCamSettingMap.put(cameraUid, camSetting);

                // The request payload holds only the rotateVideo field, so no other setting of the
                // camera is sent with it.
                final HashMap map = new HashMap();
                map.put("rotateVideo", k);
                repository.getApiClient().sendCamSetting(cameraUid, map);
                return;
            }
            case 2: {
                final String[] list = (String[]) first;
                final MideNixFragment fragment = (MideNixFragment) second;

                Intrinsics.checkNotNullParameter(list, "$list");
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                // Uses the same label matching as kind 0, but the camera action goes to the
                // fragment's onClickTakePhoto and the gallery pick to the fragment's own launcher.
                String str = list[which];
                if (Intrinsics.areEqual(str, fragment.getString(R.string.dialog_click_listener_text))) {
                    fragment.onClickTakePhoto();
                } else if (Intrinsics.areEqual(str, fragment.getString(R.string.choose_photo_dialog_text))) {
                    fragment.getGalleryLauncher().launch("image/*");
                }
                return;
            }
            case 3: {
                final com.teltavio.lollipop.databinding.DialogEditBabyInfoBinding binding = (com.teltavio.lollipop.databinding.DialogEditBabyInfoBinding) first;
                final EditBabyInfoFragment fragment = (EditBabyInfoFragment) second;

                Intrinsics.checkNotNullParameter(binding, "$this_initButton");
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                // which is ignored here. The button text is read back from the fragment's current
                // gender, so that gender must already be set when this fires, and the save button
                // is re-evaluated afterwards.
                final SettingItemDialogButton button = binding.babyGender;
                String string = fragment.getString(fragment.getGender().getStringResId());
                Intrinsics.checkNotNullExpressionValue(string, "getString(babyGender.stringResId)");
                button.setText(string);
                fragment.updateSaveButton();
                return;
            }
            case 4: {
                final PhraseDetailFragment fragment = (PhraseDetailFragment) first;
                final UserPhrase userPhrase = (UserPhrase) second;

                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(userPhrase, "$userPhrase");

                final LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                // The delete runs as a coroutine in the lifecycle scope of the fragment's view
                // lifecycle owner, not in the activity's scope.
                MiscUtils.startCoroutineWithDefaults(MiscUtils.getLifecycleScope(viewLifecycleOwner), null, null, (scope, cont) -> fragment.deletePhrase(userPhrase, cont), 3);
                return;
            }
            case 5: {
                final FragmentActivity activity = (FragmentActivity) first;
                final DialogFragment fragment = (AlarmDelayDialog) second;

                Intrinsics.checkNotNullParameter(activity, "$it");
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                // which indexes DELAY_OPTIONS directly, so the dialog rows must line up with that
                // array. The picked value is stored under AUDIO_MONITOR_ALARM_DELAY before the
                // dialog fragment is dismissed.
                AppUtils.saveInt(activity, "AUDIO_MONITOR_ALARM_DELAY", AlarmDelayDialog.Companion.getDELAY_OPTIONS()[which]);
                fragment.dismiss();
                return;
            }
            default: {
                final SessionManagerActivity activity = (SessionManagerActivity) first;
                final String email = (String) second;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(email, "$email");
                // The reset send is started in the activity's lifecycle scope, and the dialog is
                // dismissed in the same call once the coroutine has been started.
                MiscUtils.startCoroutineWithDefaults(MiscUtils.getLifecycleScope(activity), null, null, (scope, cont) -> new PasswordResetSender(activity, email).send(cont), 3);
                dialog.dismiss();
                return;
            }
        }
    }
}
