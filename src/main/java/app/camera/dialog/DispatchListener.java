package app.camera.dialog;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cameralist.CameraListFragment;
import app.camerasettings.plans.CarePageSubscriptionSelector;
import app.databinding.VideoSummaryListBinding;
import app.diary.ClickDispatcher;
import app.diary.DiaryPhotoController;
import app.diary.subscription.DiaryViewModel;
import app.diary.subscription.UploadImageCoroutine;
import camerasettings.BreathingFragment;
import camerasetup.CameraSetupDialogFragment;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.breathing.LearnMoreActivity;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import com.teltavio.lollipop.cameraview.CameraActivity;
import com.teltavio.lollipop.inbox.EventListFragment;
import com.teltavio.lollipop.media.StreamingService;
import com.teltavio.lollipop.purchase.CarePageActivity;
import com.teltavio.lollipop.sensorhistory.DataHistoryActivity;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import com.teltavio.lollipop.videosummary.VideoSummaryListFragment;
import com.teltavio.lollipop.widget.SettingItemSwitchView;
import com.teltavio.lollipop.widget.VirtualWallView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.ndk.CrashlyticsNdkRegistrar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.config.RemoteConfigManager;

import kotlin.jvm.functions.Function1;

import java.net.HttpURLConnection;
import java.net.URLConnection;

// Shared callback class: kind selects which captured target and branch a call handles.
public final class DispatchListener implements OnSuccessListener, com.google.android.material.tabs.c_2.b_2, SwipeRefreshLayout.h_2,
        androidx.activity.result.a_2, VirtualWallView.Callback, r8.b_2.a_2, u8.d0_2.e_2, m0.j_2, OnFailureListener,
        SuccessContinuation, nc.e_2 {
    /**
     * b uses kinds 3, 5, 6, 10 and 11; c uses 2; d uses 1 and 8; onSuccess and Z use 0. Any other
     * kind takes each method's default branch. The other methods ignore kind, so target must match
     * the type that method casts it to.
     */
    public final int kind;
    public final Object target;

    public DispatchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void b(Object value) {
        switch (kind) {
            case 3:
                {
                    BreathingFragment fragment = (BreathingFragment) this.target;
                    ActivityResult result = (ActivityResult) value;
                    int resultCode = result.n;
                    // -1 and 0 are RESULT_OK and RESULT_CANCELED. OK opens the camera view for
                    // this camera and finishes the host activity. Cancel unchecks the switch. Any
                    // other result code leaves the switch as it is.
                    if (resultCode == -1) {
                        CameraActivity.Companion companion = CameraActivity.Companion;
                        Context context = fragment.requireContext();
                        String cameraId = fragment.cameraId;
                        fragment.startActivity(companion.createIntent(context, cameraId, null, Integer.valueOf(0)));
                        fragment.requireActivity().finish();
                    } else if (resultCode == 0) {
                        SettingItemSwitchView breathDetectionBtn = fragment.breathDetectionBtn;
                        breathDetectionBtn.setChecked(false);
                    }
                    return;
                }
            case 5:
                {
                    CameraSetupActivity activity = (CameraSetupActivity) this.target;
                    BluetoothAdapter adapter = activity.bluetoothAdapter;
                    // Unlike case 6, a null adapter also shows the message here.
                    if (adapter == null || !adapter.isEnabled()) {
                        Toast.makeText(activity, 2132017558, 0).show();
                    }
                    return;
                }
            case 6:
                {
                    CameraSetupDialogFragment fragment = (CameraSetupDialogFragment) this.target;
                    BluetoothAdapter adapter = fragment.bluetoothAdapter;
                    // A null adapter shows nothing here; only an adapter that exists but is off
                    // does.
                    if (adapter != null && !adapter.isEnabled()) {
                        Snackbar.k(fragment.requireActivity().findViewById(android.R.id.content), 2132017558, 0).o();
                    }
                    return;
                }
            case 10:
                {
                    DiaryPhotoController controller = (DiaryPhotoController) this.target;
                    String path = (String) value;
                    // A null or empty path does nothing: no loading state and no error.
                    if (path != null && path.length() != 0) {
                        // The size comes from the view model's temp image file, not from path, and
                        // is measured in bytes.
                        double size = controller.fragment.getViewModel().getTempImageFile().length();
                        double unit = 1024;
                        // Upload only images smaller than 4 MB.
                        if (size / unit / unit < 4.0) {
                            controller.fragment.showLoading();
                            DiaryViewModel viewModel = controller.fragment.getViewModel();
                            aj.d0_2.i0(com.google.android.play.core.appupdate.d_2.a0(viewModel), null, null,
                                    new UploadImageCoroutine(viewModel, null), 3);
                        } else {
                            controller.fragment.showError(2132017275);
                        }
                    }
                    return;
                }
            case 11:
                {
                    EditBabyInfoFragment fragment = (EditBabyInfoFragment) this.target;
                    Boolean isSucceed = (Boolean) value;
                    // Unboxing a null Boolean throws NullPointerException; the same holds in the
                    // default branch.
                    if (isSucceed) {
                        Uri photoUri = fragment.photoUri;
                        if (photoUri != null) {
                            fragment.imagePathLauncher.a(photoUri);
                        }
                    }
                    return;
                }
            default:
                {
                    VideoSummaryListFragment fragment = (VideoSummaryListFragment) this.target;
                    Boolean granted = (Boolean) value;
                    // Only a denial shows the snackbar; a grant does nothing here.
                    if (!granted) {
                        VideoSummaryListBinding binding = fragment.binding;
                        Snackbar snackbar = Snackbar.k(binding.root, 2132017699, 0);
                        snackbar.n(fragment.getString(2132017718), new ClickDispatcher(fragment, 9));
                        snackbar.o();
                    }
                    return;
                }
        }
    }

    @Override
    public void c() {
        switch (kind) {
            case 2:
                {
                    CameraListFragment fragment = (CameraListFragment) this.target;
                    StreamingService streamingService = fragment.streamingService;
                    // Streaming sessions are stopped before either refresh message is queued. Both
                    // messages are always sent, even when there is no service.
                    if (streamingService != null) {
                        streamingService.stopAllSessions();
                    }
                    fragment.refreshHandler.sendEmptyMessage(1);
                    fragment.refreshHandler.sendEmptyMessage(2);
                    return;
                }
            default:
                {
                    EventListFragment fragment = (EventListFragment) this.target;
                    fragment.getViewModel().refresh();
                    return;
                }
        }
    }

    @Override
    public void d(TabLayout.g_2 tab, int i) {
        // s starts as "unknown", so a tab position with no mapped string shows that literal text.
        // Case 1 maps positions 0 to 2, and the default branch maps 0 and 1. If no text view is
        // found, nothing is set.
        String s = "unknown";
        TextView view = null;
        switch (kind) {
            case 1:
                {
                    Context context = (LearnMoreActivity) this.target;
                    tab.a(2131558833);
                    View customView = tab.e;
                    if (customView != null) {
                        view = (TextView) customView.findViewById(2131363706);
                    }
                    if (view != null) {
                        if (i != 0) {
                            if (i != 1) {
                                if (i == 2) {
                                    s = context.getString(2132017968);
                                }
                            } else {
                                s = context.getString(2132017967);
                            }
                        } else {
                            s = context.getString(2132017969);
                        }
                        view.setText(s);
                    }
                    return;
                }
            case 8:
                {
                    CarePageActivity activity = (CarePageActivity) this.target;
                    // The inflated view is assigned to the tab first. Both the plan name and the
                    // tab binding then use that same view.
                    View customView = tab.e = activity.getLayoutInflater().inflate(2131558832, null);
                    tab.c();
                    CarePageSubscriptionSelector selector = activity.subscriptionSelector;
                    TextView planName = (TextView) customView.findViewById(R.id.tv_plan_name);
                    selector.planTabs.bindPlanName(planName, i);
                    CarePageSubscriptionSelector selector1 = activity.subscriptionSelector;
                    View tabView = tab.e;
                    selector1.planTabs.bindTab(i, tabView);
                    return;
                }
            default:
                {
                    Context context = (DataHistoryActivity) this.target;
                    tab.a(2131558833);
                    View customView = tab.e;
                    if (customView != null) {
                        view = (TextView) customView.findViewById(2131363706);
                    }
                    if (view != null) {
                        if (i != 0) {
                            if (i == 1) {
                                s = context.getString(2132018461);
                            }
                        } else {
                            s = context.getString(2132017748);
                        }
                        view.setText(s);
                    }
                    return;
                }
        }
    }

    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            case 0:
                {
                    Function1 function = (Function1) this.target;
                    function.invoke(value);
                    return;
                }
            default:
                {
                    FirebaseMessaging messaging = (FirebaseMessaging) this.target;
                    td.c0_2 subscriber = (td.c0_2) value;
                    // Both conditions must hold. The flag is read while holding the subscriber's
                    // monitor.
                    if (messaging.g.b() && subscriber.h.a() != null) {
                        boolean syncing;
                        synchronized (subscriber) {
                            syncing = subscriber.g;
                        }
                        if (!syncing) {
                            subscriber.f(0L);
                        }
                    }
                    return;
                }
        }
    }

    @Override
    public Task then(Object value) {
        // This ignores kind, so target must be an HttpURLConnection. The header is set before the
        // returned task completes with a null result.
        URLConnection connection = (HttpURLConnection) this.target;
        od.j_2 tokenResult = (od.j_2) value;
        connection.setRequestProperty("X-Goog-Firebase-Installations-Auth", tokenResult.a());
        return Tasks.forResult(null);
    }

    @Override
    public Object Z(nc.b_2 container) {
        switch (kind) {
            // Kind 0 returns the captured target, whatever the container.
            case 0:
                return target;
            default:
                return CrashlyticsNdkRegistrar.a((CrashlyticsNdkRegistrar) target, container);
        }
    }

    @Override
    public boolean a(View view) {
        // This ignores kind; target must be a BottomSheetDragHandleView.
        BottomSheetDragHandleView handleView = (BottomSheetDragHandleView) this.target;
        return handleView.c();
    }

    @Override
    public Object execute() {
        ((p8.l_2) target).i.c();
        return null;
    }

    @Override
    public void onFailure(Exception e) {
        // This ignores kind; target must be a RemoteConfigManager.
        RemoteConfigManager.b((RemoteConfigManager) target, e);
    }
}
