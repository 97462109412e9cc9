/*
 * One object serves as the callback for several screens. It holds a target and a kind, and each
 * method casts target to the type it needs. Bottom navigation selection and status changes use one
 * fixed target type each. onActivityResult branches on kind to handle photo pickers, permission
 * results and image saving. A mismatch between kind and target shows up only as a
 * ClassCastException when the callback fires.
 */
package app.camera.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.cameraview.AppSettingsActivityClickListener;
import com.teltavio.lollipop.databinding.DiaryListBinding;
import app.diary.DiaryImageSaver;
import app.diary.DiaryPhotoController;
import app.util.StatusNotifier;
import camerasetup.CameraSetupDialogFragment;
import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.TransparentActivity;
import com.teltavio.lollipop.melvavex.BabyInfoActivity;
import com.teltavio.lollipop.data.FamilyDiary;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.usersettings.UserSettingActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.teltavio.lollipop.R;


// Shared callback class: kind selects which captured target and branch a call handles.
public final class MultiCallback implements NavigationBarView.OnItemSelectedListener, StatusNotifier.Listener, ActivityResultCallback {
    /**
     * onActivityResult uses kinds 2 to 6. Any other kind takes its default branch. The other
     * methods ignore kind and cast target to their own type.
     */
    public final int kind;
    /**
     * Cast to MainActivity for navigation, to TransparentActivity for status changes, and to a
     * per-kind type for activity results.
     */
    public final Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Each of the four menu ids opens a fragment number: the camera list is 7, the activity
        // feed 8, the gallery 9 and settings 10. Any other id returns false, so the navigation bar
        // does not mark that item as selected.
        MainActivity activity = (MainActivity) this.target;
        int itemId = item.getItemId();
        boolean handled = true;
        switch (itemId) {
            case R.id.navigation_activity_feeds:
                activity.showFragment(8);
                break;
            case R.id.navigation_baby_gallery:
                activity.showFragment(9);
                break;
            case R.id.navigation_camera_list:
                activity.showFragment(7);
                break;
            case R.id.navigation_settings:
                activity.showFragment(10);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public final void onActivityResult(Object value) {
        // Kinds 2 and 4 and the default branch receive a picked Uri and pass it on to a second
        // launcher; a null Uri stops the chain. Kinds 3, 5 and 6 receive a Boolean result.
        switch (kind) {
            case 2:
                {
                    BabyInfoActivity activity = (BabyInfoActivity) this.target;
                    Uri uri = (Uri) value;
                    if (uri != null) {
                        activity.getPhotoLauncher().launch(uri);
                    }
                    return;
                }
            case 3:
                {
                    CameraSetupDialogFragment fragment = (CameraSetupDialogFragment) this.target;
                    Boolean granted = (Boolean) value;
                    // On denial, kind 3 shows a message with a RetryListener bound to the
                    // fragment; on grant it does nothing. A null Boolean throws when unboxed.
                    if (!granted) {
                        String string = fragment.getString(R.string.multi_callback_text);
                        fragment.showMessage(string, new CameraSetupDialogFragment.RetryListener(fragment));
                    }
                    return;
                }
            case 4:
                {
                    MideNixFragment fragment = (MideNixFragment) this.target;
                    Uri uri = (Uri) value;
                    if (uri != null) {
                        fragment.getImagePickerLauncher().launch(uri);
                    }
                    return;
                }
            case 5:
                {
                    DiaryPhotoController controller = (DiaryPhotoController) this.target;
                    Boolean isSucceed = (Boolean) value;
                    // Kind 5 launches the take-photo launcher only on success and only when the
                    // controller still holds a pending image URI.
                    if (isSucceed) {
                        Uri pendingImageUri = controller.getPendingImageUri();
                        if (pendingImageUri != null) {
                            controller.getTakePhotoLauncher().launch(pendingImageUri);
                        }
                    }
                    return;
                }
            case 6:
                {
                    DiaryImageSaver saver = (DiaryImageSaver) this.target;
                    Boolean granted = (Boolean) value;
                    // On denial, progress is hidden first, so the spinner clears even when the
                    // fragment is detached and no snackbar can be shown. On grant, the current
                    // diary is saved if one is set.
                    if (!granted) {
                        saver.getFragment().hideProgress();
                        FragmentActivity activity = saver.getFragment().getActivity();
                        // getActivity() returns null once the fragment is detached, and in that
                        // case the snackbar is skipped.
                        if (activity != null) {
                            DiaryListBinding binding = saver.getFragment().getBinding();
                            Snackbar snackbar = Snackbar.make(binding.getRoot(), R.string.baby_list_refresh_listener_snackbar, 0);
                            snackbar.setAction(R.string.baby_list_refresh_listener_text, new AppSettingsActivityClickListener(activity, 1));
                            snackbar.show();
                        }
                    } else {
                        FamilyDiary currentDiary = saver.getCurrentDiary();
                        if (currentDiary != null) {
                            saver.saveDiaryImage(currentDiary);
                        }
                    }
                    return;
                }
            default:
                {
                    UserSettingActivity activity = (UserSettingActivity) this.target;
                    Uri uri = (Uri) value;
                    if (uri != null) {
                        activity.getPhotoPickerLauncher().launch(uri);
                    }
                    return;
                }
        }
    }

    @Override
    public final void onStatusChanged(Boolean show) {
        TransparentActivity activity = (TransparentActivity) this.target;
        if (show) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = activity.message;
            builder.setMessage(message);
            builder.setPositiveButton(R.string.button_ok, new DialogClickHandler(activity, 0)).create().show();
        }
    }
}
