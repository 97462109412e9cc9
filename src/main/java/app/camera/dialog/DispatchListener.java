/*
 * One object serves as the callback for several unrelated screens. It stores a target and an
 * integer kind, and each interface method switches on kind, casts target to the screen type that
 * branch expects, and acts on it. onActivityResult handles Bluetooth, permission, photo and upload
 * results, and onRefresh reloads the camera list or the event list. onConfigureTab fills in tab
 * titles or plan views, and onSuccess forwards a value to a Kotlin function. A kind paired with
 * the wrong target fails only when the callback fires, with a ClassCastException at that branch's
 * cast, not at construction.
 */
package app.camera.dialog;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cameralist.CameraListFragment;
import app.camerasettings.plans.CarePageSubscriptionSelector;
import com.teltavio.lollipop.databinding.FragmentVideoSummaryListBinding;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import kotlin.jvm.functions.Function1;

import androidx.lifecycle.ViewModelKt;

// Shared callback class: kind selects which captured target and branch a call handles.
public final class DispatchListener implements OnSuccessListener, TabLayoutMediator.TabConfigurationStrategy, SwipeRefreshLayout.OnRefreshListener,
        ActivityResultCallback, VirtualWallView.ChangeListener {
    /**
     * onActivityResult uses kinds 3, 5, 6, 10 and 11; onRefresh uses 2; onConfigureTab uses 1 and 8;
     * onSuccess uses 0. Any other
     * kind takes each method's default branch. The other methods ignore kind, so target must match
     * the type that method casts it to.
     */
    public final int kind;
    /**
     * The object each branch casts to its own type: a fragment, an activity, a controller or a
     * Function1, depending on kind.
     */
    public final Object target;

    /**
     * No check is made here; whether target fits kind is only tested by the cast inside the method
     * that is later invoked.
     */
    public DispatchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object value) {
        // The type of value depends on the branch: an ActivityResult for kind 3, a String for kind
        // 10, and a Boolean for kind 11 and the default branch. Kinds 5 and 6 ignore it.
        switch (kind) {
            case 3:
                {
                    BreathingFragment fragment = (BreathingFragment) this.target;
                    ActivityResult result = (ActivityResult) value;
                    int resultCode = result.getResultCode();
                    // -1 is Activity.RESULT_OK: it starts the camera view for this fragment's
                    // camera and finishes the hosting activity. 0 is RESULT_CANCELED: it turns the
                    // breathing switch back off. Any other result code changes nothing.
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
                    // Kind 5 shows the toast when there is no adapter at all, or when the adapter
                    // exists but is still off after the request returns.
                    if (adapter == null || !adapter.isEnabled()) {
                        // 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(activity, R.string.dispatch_listener_toast, 0).show();
                    }
                    return;
                }
            case 6:
                {
                    CameraSetupDialogFragment fragment = (CameraSetupDialogFragment) this.target;
                    BluetoothAdapter adapter = fragment.bluetoothAdapter;
                    // Unlike kind 5, a null adapter shows nothing here; only an adapter that
                    // exists but is disabled shows the snackbar over the activity's content view.
                    // 0 is Snackbar.LENGTH_LONG.
                    if (adapter != null && !adapter.isEnabled()) {
                        Snackbar.make(fragment.requireActivity().findViewById(android.R.id.content), R.string.dispatch_listener_toast, 0).show();
                    }
                    return;
                }
            case 10:
                {
                    DiaryPhotoController controller = (DiaryPhotoController) this.target;
                    String path = (String) value;
                    // A null or empty path skips everything. The size is then read from the view
                    // model's temp image file, not from this path string.
                    if (path != null && path.length() != 0) {
                        double size = controller.getFragment().getCompanionViewModel().getTempImageFile().length();
                        // Dividing the byte count by 1024 twice gives MiB. For example, 3,145,728
                        // bytes becomes 3.0 and is uploaded, while 5,242,880 bytes becomes 5.0 and
                        // shows the error dialog instead.
                        double unit = 1024;
                        // Upload only images smaller than 4 MB.
                        if (size / unit / unit < 4.0) {
                            // Progress is shown before the upload starts. The upload coroutine
                            // runs in the view model's scope, so its lifetime follows the view
                            // model rather than this controller.
                            controller.getFragment().showProgress();
                            DiaryViewModel viewModel = controller.getFragment().getCompanionViewModel();
                            app.util.MiscUtils.launch(ViewModelKt.getViewModelScope(viewModel), null, null,
                                    (scope, cont) -> new UploadImageCoroutine(viewModel).invoke(cont), 3);
                        } else {
                            controller.getFragment().showErrorDialog(R.string.dispatch_listener_error);
                        }
                    }
                    return;
                }
            case 11:
                {
                    EditBabyInfoFragment fragment = (EditBabyInfoFragment) this.target;
                    Boolean isSucceed = (Boolean) value;
                    // Unboxing means a null Boolean throws. On true, the stored pending URI is
                    // passed to the image-path launcher; on false, or when no URI is pending,
                    // nothing happens.
                    if (isSucceed) {
                        Uri photoUri = fragment.pendingPhotoUri;
                        if (photoUri != null) {
                            fragment.getImagePathLauncher().launch(photoUri);
                        }
                    }
                    return;
                }
            default:
                {
                    // The default branch treats value as a permission result. On denial it shows a
                    // long snackbar whose action is a ClickDispatcher of kind 9 bound to the
                    // fragment; when permission is granted nothing happens.
                    VideoSummaryListFragment fragment = (VideoSummaryListFragment) this.target;
                    Boolean granted = (Boolean) value;
                    if (!granted) {
                        FragmentVideoSummaryListBinding binding = fragment.getBinding();
                        Snackbar snackbar = Snackbar.make(binding.getRoot(), R.string.baby_list_refresh_listener_snackbar, 0);
                        snackbar.setAction(fragment.getString(R.string.baby_list_refresh_listener_text), new ClickDispatcher(fragment, 9));
                        snackbar.show();
                    }
                    return;
                }
        }
    }

    @Override
    public void onRefresh() {
        // Kind 2 stops all streaming sessions first, then queues messages 1 and 2 on the
        // fragment's refresh handler; the handler receives them in that order. Every other kind
        // refreshes the event list through its view model.
        switch (kind) {
            case 2:
                {
                    CameraListFragment fragment = (CameraListFragment) this.target;
                    StreamingService streamingService = fragment.getStreamingService();
                    if (streamingService != null) {
                        streamingService.stopAllSessions();
                    }
                    fragment.getRefreshHandler().sendEmptyMessage(1);
                    fragment.getRefreshHandler().sendEmptyMessage(2);
                    return;
                }
            default:
                {
                    EventListFragment fragment = (EventListFragment) this.target;
                    fragment.getViewModel().refreshEvents();
                    return;
                }
        }
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int i) {
        // The placeholder stays as the title for positions without a string. For example, kind 1
        // at position 3, or the default branch at position 2, shows "unknown".
        String s = "unknown";
        TextView view = null;
        switch (kind) {
            case 1:
                {
                    // The activity is used only as a Context for getString. Positions 0, 1 and 2
                    // get text_4, text_2 and text_3 respectively.
                    Context context = (LearnMoreActivity) this.target;
                    tab.setCustomView(R.layout.dispatch_listener_2);
                    View customView = tab.getCustomView();
                    // If the layout has no custom view or no tab_title view, the tab is left as
                    // inflated and no title is set.
                    if (customView != null) {
                        view = (TextView) customView.findViewById(R.id.tab_title);
                    }
                    if (view != null) {
                        if (i != 0) {
                            if (i != 1) {
                                if (i == 2) {
                                    s = context.getString(R.string.dispatch_listener_text_3);
                                }
                            } else {
                                s = context.getString(R.string.dispatch_listener_text_2);
                            }
                        } else {
                            s = context.getString(R.string.dispatch_listener_text_4);
                        }
                        view.setText(s);
                    }
                    return;
                }
            case 8:
                {
                    // Kind 8 inflates its own layout with no parent, sets it on the tab, then
                    // passes the same position to both bindText and bindView on the subscription.
                    CarePageActivity activity = (CarePageActivity) this.target;
                    View customView = activity.getLayoutInflater().inflate(R.layout.dispatch_listener, null);
                    tab.setCustomView(customView);
                    CarePageSubscriptionSelector selector = activity.getSubscriptionSelector();
                    TextView planName = (TextView) customView.findViewById(R.id.tv_plan_name);
                    selector.getSubscription().bindText(planName, i);
                    CarePageSubscriptionSelector selector1 = activity.getSubscriptionSelector();
                    // This returns the view set two statements earlier, so bindView receives the
                    // same view whose plan name was just bound.
                    View tabView = tab.getCustomView();
                    selector1.getSubscription().bindView(i, tabView);
                    return;
                }
            default:
                {
                    // The default branch uses DataHistoryActivity only as a Context. Position 0
                    // gets dispatch_listener_text, position 1 gets text_5, and any later position
                    // keeps the placeholder.
                    Context context = (DataHistoryActivity) this.target;
                    tab.setCustomView(R.layout.dispatch_listener_2);
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        view = (TextView) customView.findViewById(R.id.tab_title);
                    }
                    if (view != null) {
                        if (i != 0) {
                            if (i == 1) {
                                s = context.getString(R.string.dispatch_listener_text_5);
                            }
                        } else {
                            s = context.getString(R.string.dispatch_listener_text);
                        }
                        view.setText(s);
                    }
                    return;
                }
        }
    }

    @Override
    public void onSuccess(Object value) {
        // Kind 0 passes the success value straight to the stored Kotlin function and discards what
        // it returns.
        switch (kind) {
            case 0:
                {
                    Function1 function = (Function1) this.target;
                    function.invoke(value);
                    return;
                }
            default:
                {
                    // Only kind 0 is an app callback; the other kinds of the merged class were Firebase's own.
                    return;
                }
        }
    }
}
