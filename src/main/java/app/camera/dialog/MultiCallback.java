package app.camera.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.cameraview.AppSettingsActivityClickListener;
import app.databinding.DiaryListBinding;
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
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

// Shared callback class: kind selects which captured target and branch a call handles.
public final class MultiCallback implements BottomNavigationView.b_2, StatusNotifier.Listener, androidx.activity.result.a_2, r8.b_2.a_2,
        a9.a_2.d_2, com.google.android.exoplayer2.source.rtsp.f_2.b_2, x8.h_2.a_2, m0.d_2, l0.r_2, rc.a_2, Continuation,
        SuccessContinuation {
    /**
     * b uses kinds 2 to 6, and then(Task) uses 15. Any other kind takes each method's default
     * branch. The other methods ignore kind and cast target to their own type.
     */
    public final int kind;
    public final Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean a(MenuItem item) {
        MainActivity activity = (MainActivity) this.target;
        int itemId = item.getItemId();
        boolean handled = true;
        // Each known menu id maps to a fragment index passed to showFragment. Any other id returns
        // false.
        switch (itemId) {
            case 2131363261:
                activity.showFragment(8);
                break;
            case 2131363262:
                activity.showFragment(9);
                break;
            case 2131363269:
                activity.showFragment(7);
                break;
            case 2131363271:
                activity.showFragment(10);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public final void b(Object value) {
        switch (kind) {
            case 2:
                {
                    BabyInfoActivity activity = (BabyInfoActivity) this.target;
                    Uri uri = (Uri) value;
                    if (uri != null) {
                        activity.photoLauncher.a(uri);
                    }
                    return;
                }
            case 3:
                {
                    CameraSetupDialogFragment fragment = (CameraSetupDialogFragment) this.target;
                    Boolean granted = (Boolean) value;
                    // Only a denial shows the message, with a retry listener; a grant does nothing
                    // here.
                    if (!granted) {
                        String string = fragment.getString(2132017578);
                        fragment.showMessage(string, new CameraSetupDialogFragment.RetryListener(fragment));
                    }
                    return;
                }
            case 4:
                {
                    MideNixFragment fragment = (MideNixFragment) this.target;
                    Uri uri = (Uri) value;
                    if (uri != null) {
                        fragment.imagePickerLauncher.a(uri);
                    }
                    return;
                }
            case 5:
                {
                    DiaryPhotoController controller = (DiaryPhotoController) this.target;
                    Boolean isSucceed = (Boolean) value;
                    if (isSucceed) {
                        Uri pendingImageUri = controller.pendingImageUri;
                        if (pendingImageUri != null) {
                            controller.cameraPermissionLauncher.a(pendingImageUri);
                        }
                    }
                    return;
                }
            case 6:
                {
                    DiaryImageSaver saver = (DiaryImageSaver) this.target;
                    Boolean granted = (Boolean) value;
                    // On denial, loading is hidden even when the fragment has no activity; the
                    // snackbar needs one. On grant, the image is saved only if a current diary is
                    // set.
                    if (!granted) {
                        saver.fragment.hideLoading();
                        FragmentActivity activity = saver.fragment.getActivity();
                        if (activity != null) {
                            DiaryListBinding binding = saver.fragment.binding;
                            Snackbar snackbar = Snackbar.k(binding.root, 2132017699, 0);
                            snackbar.m(2132017718, new AppSettingsActivityClickListener(activity, 1));
                            snackbar.o();
                        }
                    } else {
                        FamilyDiary currentDiary = saver.currentDiary;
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
                        activity.photoPickerLauncher.a(uri);
                    }
                    return;
                }
        }
    }

    @Override
    public final void d(Boolean show) {
        TransparentActivity activity = (TransparentActivity) this.target;
        if (show) {
            androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(activity);
            String message = activity.message;
            builder.a.f = message;
            builder.setPositiveButton(2132017772, new DialogClickHandler(activity, 0)).create().show();
        }
    }

    @Override
    public final void f(x8.h_2 holder) {
        ha.c_2 pool = (ha.c_2) this.target;
        ha.c_2.c_3 entry = (ha.c_2.c_3) holder;
        // These fields are reset before the entry goes back into the pool, so a reused entry
        // carries none of its earlier values.
        entry.n = 0;
        entry.p = null;
        pool.b.add(entry);
    }

    @Override
    public final Object then(Task task) throws Exception {
        switch (kind) {
            case 15:
                {
                    // The latch is released without reading the task, so a failed task also wakes
                    // waiters.
                    CountDownLatch latch = (CountDownLatch) this.target;
                    latch.countDown();
                    return null;
                }
            default:
                {
                    // getResult rethrows an IOException failure as is. A null bundle is reported
                    // as SERVICE_NOT_AVAILABLE.
                    Bundle result = (Bundle) task.getResult(IOException.class);
                    if (result == null) {
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                    // Keys are checked in order: registration_id, then unregistered, then error.
                    // The error "RST" becomes INSTANCE_ID_RESET, and any other error string
                    // becomes the message. A bundle with none of these keys gives
                    // SERVICE_NOT_AVAILABLE.
                    String string = result.getString("registration_id");
                    if (string == null) {
                        string = result.getString("unregistered");
                        if (string == null) {
                            String error = result.getString("error");
                            if ("RST".equals(error)) {
                                throw new IOException("INSTANCE_ID_RESET");
                            }
                            if (error != null) {
                                throw new IOException(error);
                            }
                            result.toString();
                            new Throwable();
                            throw new IOException("SERVICE_NOT_AVAILABLE");
                        }
                    }
                    return string;
                }
        }
    }

    @Override
    public final Task then(Object value) {
        // value is ignored; the task always completes with the captured target.
        com.google.firebase.remoteconfig.internal.b_2.a_2 response = (com.google.firebase.remoteconfig.internal.b_2.a_2) this.target;
        return Tasks.forResult(response);
    }

    @Override
    public final long c(long l) {
        return ((a9.o_2) target).g(l);
    }

    @Override
    public final l0.p0_2 e(View view, l0.p0_2 insets) {
        // The same insets object it received is returned.
        SearchView.a((SearchView) target, insets);
        return insets;
    }

    @Override
    public final Object execute() {
        return ((q8.c_2) target).d();
    }

    @Override
    public final void j(Bundle bundle) {
        ((pc.a_2) target).a.j(bundle);
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        // With touch exploration on, the bar becomes focusable in touch mode; with it off, it does
        // not.
        View searchBar = (SearchBar) this.target;
        searchBar.setFocusableInTouchMode(z);
    }
}
