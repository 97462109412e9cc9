package callbacks;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.ActivityNavigator;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.melvavex.MelvaVexDetailFragment;
import app.melvavex.BasePhotoFragment;
import app.melvavex.ClickRouter;
import app.melvavex.PhotoFragment;
import app.diary.DiaryPhotoController;
import app.glide.GlideRequests;
import app.inbox.EventVideoClickListener;
import app.settings.ImageCropContinuation;
import app.veltenia.MultiClickListener;
import app.veltenia.VelteNiaDayItem;
import app.veltenia.VelteNiaViewModel;
import app.veltenia.SleepReportRefresher;
import app.util.MiscUtils;

import breadcrumbs.EventSink;

import camerasetup.CameraSetupDialogFragment;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.babyalbum.AddPhotosFragment;
import com.teltavio.lollipop.melvavex.BabyInfoActivity;
import com.teltavio.lollipop.melvavex.BabyInfoFragment;
import com.teltavio.lollipop.cameraview.CameraActivity;
import com.teltavio.lollipop.inbox.EventVideoActivity;
import com.teltavio.lollipop.veltenia.SleepReportFragment;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import com.teltavio.lollipop.usersettings.UserSettingActivity;
import com.teltavio.lollipop.videosummary.VideoSummarySettingsFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.j_2;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.perf.config.RemoteConfigManager;

import configstore.ConfigCache;
import configstore.ConfigContainer;
import configstore.ConfigStorage;

import crashanalytics.AnalyticsEventListener;
import crashanalytics.AnalyticsProxy;

import eventblock.BlockingEventLogger;

import eventlog.OriginEventLogger;

import experiments.ExperimentException;

import guard.SyncGuard;

import inject.DeferredValue;
import inject.ProvidedValue;

import loading.ImageLoaderTarget;
import loading.LoadTask;

import measurement.AnalyticsConnector;

import org.json.JSONArray;
import org.json.JSONException;

import playback.BabyInfoViewModel;

import playerutil.Consumer;
import playerutil.EventFlags;
import playerutil.ProgressListener;

import databinding.BabyProfileBinding;
import databinding.SnackbarBinding;

import receivers.BreadcrumbReceiver;

import remoteconfig.RemoteConfigClient;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shared callback object; {@code kind} selects which owner and behaviour a callback is dispatched to.
 */
public final class ListenerDispatcher implements NavigationBarView.OnItemSelectedListener, ActivityResultCallback,
        PhotoViewAttacher.OnViewTapListener, TabLayoutMediator.TabConfigurationStrategy,
        SwipeRefreshLayout.OnRefreshListener, SyncGuard.Block, ImageLoaderTarget.Section, ProgressListener.Callback,
        Consumer, AccessibilityManagerCompat.TouchExplorationStateChangeListener, DeferredValue.ReadyHandler,
        Continuation, OnSuccessListener, ComponentFactory {
    /**
     * The owner each callback acts on. Every method casts it to the type its kind expects, so the
     * kind and target must be paired to match.
     */
    public final Object target;
    /**
     * Chooses the branch in methods with several behaviours; methods without a switch ignore it.
     */
    public final int kind;

    public ListenerDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void notifyError(Object receiver, EventFlags error) {
        ((BabyInfoViewModel.Listener) receiver).onEvents(new BabyInfoViewModel.Events(error));
    }

    @Override
    public void accept(Object receiver) {
        // The target must be the exception to deliver; it is passed to the receiver as is.
        Exception e = (Exception) this.target;
        ((com.google.android.exoplayer2.drm.e_2.a_2) receiver).e(e);
    }

    @Override
    public Object create(ComponentContainer container) {
        // Kind 0 hands back the target itself as the component; any other kind builds it from the
        // target as a qualifier plus the container.
        switch (kind) {
            case 0:
                return target;
            default:
                return FirebasePerfRegistrar.b((Qualified) target, container);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        final NavController navController = (NavController) this.target;
        // Requires a current destination with a parent graph; the item id is looked up in that
        // graph, including nested graphs.
        NavDestination entry = navController.getCurrentDestination();
        NavGraph parentGraph = entry.getParent();
        int itemId = item.getItemId();
        int enterAnim;
        int exitAnim;
        int popEnterAnim;
        int popExitAnim;
        // Activity destinations take view-animation resources from R.anim, while other
        // destinations take animator resources from R.animator, so each transition gets the
        // resource type it can play.
        if (parentGraph.findNode(itemId, true) instanceof ActivityNavigator.Destination) {
            enterAnim = androidx.navigation.ui.R.anim.nav_default_enter_anim;
            exitAnim = androidx.navigation.ui.R.anim.nav_default_exit_anim;
            popEnterAnim = androidx.navigation.ui.R.anim.nav_default_pop_enter_anim;
            popExitAnim = androidx.navigation.ui.R.anim.nav_default_pop_exit_anim;
        } else {
            enterAnim = androidx.navigation.ui.R.animator.nav_default_enter_anim;
            exitAnim = androidx.navigation.ui.R.animator.nav_default_exit_anim;
            popEnterAnim = androidx.navigation.ui.R.animator.nav_default_pop_enter_anim;
            popExitAnim = androidx.navigation.ui.R.animator.nav_default_pop_exit_anim;
        }
        // Items outside the secondary/system categories pop up to the graph's start destination.
        boolean popUpToStart = !((item.getOrder() & 196608) != 0);
        // -1 means there is no pop-up target, for items that keep the back stack.
        int startDestId = -1;
        if (popUpToStart) {
            startDestId = NavGraph.Companion.findStartDestination(navController.getGraph()).getId();
        }
        // Launches single-top and restores saved state. The pop-up is not inclusive, so the start
        // destination itself stays, and popped state is saved only when popping to start.
        NavOptions navOptions = new NavOptions(true, true, startDestId, false, popUpToStart, enterAnim, exitAnim,
                popEnterAnim, popExitAnim);
        boolean navigated = false;
        // navigate throws IllegalArgumentException for an id that is neither a destination nor an
        // action; it is caught here and reported as not navigated.
        try {
            navController.navigate(item.getItemId(), (Bundle) null, navOptions);
            NavDestination current = navController.getCurrentDestination();
            if (current != null && com.google.android.play.core.appupdate.d_2.k0(current, item.getItemId())) {
                navigated = true;
            }
        } catch (IllegalArgumentException unused) {
        }
        // True only when the new current destination passes the check against the item id; false
        // tells the bar not to show the item as selected.
        return navigated;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        switch (kind) {
            case 6:
                final CameraActivity instance = (CameraActivity) target;
                tab.a(2131558833);
                View tabLayout = tab.e;
                TextView tab_title = tabLayout != null ? tabLayout.findViewById(R.id.tab_title) : null;
                // No title is set when the custom view lacks a tab_title view.
                if (tab_title != null) {
                    String labelName;
                    switch (position) {
                        case 0:
                            labelName = instance.getResources().getString(2132018808);
                            break;
                        case 1:
                            labelName = instance.getResources().getString(2132018810);
                            break;
                        default:
                            // Positions other than 0 and 1 get the literal label "unknown".
                            labelName = "unknown";
                    }
                    tab_title.setText(labelName);
                }

                break;
            default: {
                View view = (View) this.target;
                // Positions other than 0 and 1 leave the tab text unset.
                switch (position) {
                    case 0:
                        // Set tab title
                        tab.b(view.getResources().getString(2132017940));
                        break;
                    case 1:
                        // Set tab title
                        tab.b(
                                view.getResources().getString(2132017691)
                        );
                        break;
                }
            }
        }
    }


    @Override
    public void onViewTap(View view, float x, float y) {
        // The tap coordinates are ignored; every tap is forwarded as a photo tap.
        BasePhotoFragment fragment = (PhotoFragment) this.target;
        fragment.requireBabyDetailListener().onPhotoTapped();
    }

    @Override
    public void onProviderReady(@NonNull ProvidedValue provider) {
        AnalyticsProxy dispatcher = (AnalyticsProxy) this.target;
        AnalyticsConnector connector = (AnalyticsConnector) provider.get();
        OriginEventLogger originLogger = new OriginEventLogger(connector);
        AnalyticsEventListener listener = new AnalyticsEventListener();
        // Subscribe under "clx" first and fall back to "crash".
        AnalyticsConnector.Handle handle = connector.registerListener("clx", listener);
        // The listener is wired only if one of the two registrations returned a handle. When both
        // return null, nothing below runs and the dispatcher's fields stay as they were.
        if ((handle == null ? connector.registerListener("crash", listener) : handle) != null) {
            BreadcrumbReceiver breadcrumbReceiver = new BreadcrumbReceiver();
            BlockingEventLogger blockingLogger = new BlockingEventLogger(originLogger);
            // The handler list is read and the four fields are assigned under the dispatcher's
            // lock, so code locking the same object sees them set together.
            synchronized (dispatcher) {
                Iterator iterator = dispatcher.breadcrumbHandlers.iterator();
                while (iterator.hasNext()) {
                    // Each pass overwrites the handler, so the receiver keeps the last handler in
                    // iteration order, and an empty list leaves it unset.
                    breadcrumbReceiver.handler = (EventSink) iterator.next();
                }
                listener.breadcrumbReceiver = breadcrumbReceiver;
                listener.originEventReceiver = blockingLogger;
                dispatcher.breadcrumbSource = breadcrumbReceiver;
                dispatcher.eventLogger = blockingLogger;
            }
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 7: {
                EventVideoActivity activity = (EventVideoActivity) target;
                Boolean isGranted = (Boolean) result;
                if (isGranted) {
                    activity.saveVideo();
                } else {
                    // Permission is denied.
                    Snackbar sb = Snackbar.make(activity.findViewCached(R.id.content_event_video), activity.getString(2132017385), Snackbar.LENGTH_LONG);
                    sb.setAction(activity.getString(2132017718),
                            new EventVideoClickListener(activity, 1));
                    sb.o();
                }
                break;
            }
            case 2: {
                MelvaVexDetailFragment fragment = (MelvaVexDetailFragment) target;
                Boolean isGranted = (Boolean) result;
                if (isGranted) {
                    // Permission is granted.
                    fragment.saveSelectedGallery();
                } else {
                    // Permission is denied.
                    Snackbar sb = Snackbar.make(fragment.findCachedView(R.id.layout_snackbar), 2132017699, Snackbar.LENGTH_LONG);
                    sb.setAction(fragment.getString(2132017718),
                            new ClickRouter(fragment, 0));
                    sb.o();
                }
                break;
            }
            case 1: {
                AddPhotosFragment fragment = (AddPhotosFragment) target;
                Map<String, Boolean> isGrantedMap = (Map<String, Boolean>) result;
                // Check if any permissions are granted.
                boolean selectedPhotosAccess = isGrantedMap.getOrDefault(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, false);
                boolean photoAccess = isGrantedMap.getOrDefault(Manifest.permission.READ_MEDIA_IMAGES, false);
                boolean storageAccess = isGrantedMap.getOrDefault(Manifest.permission.READ_EXTERNAL_STORAGE, false);
                // If any permissions are granted, display setupViews.
                if (selectedPhotosAccess || photoAccess || storageAccess) {
                    fragment.setupViews();
                } else {
                    // The denial dialog appears only while the view binding exists.
                    if (fragment.binding != null) {
                        String title = fragment.getString(R.string.ai_diary_not_allow_photo_title);
                        String message = fragment.getString(R.string.ai_diary_not_allow_photo_message);
                        fragment.showAlertDialog(title, message, new AddPhotosFragment.OpenAppSettingsAction(fragment));
                    }
                }
                break;
            }
            case 12: {
                EditBabyInfoFragment fragment = (EditBabyInfoFragment) target;
                Boolean isGranted = (Boolean) result;
                if (isGranted) {
                    // Permission is granted.
                    fragment.takePhoto();
                } else {
                    SnackbarBinding binding = fragment.binding;
                    if (binding != null) {
                        Snackbar sb = Snackbar.make(binding.root, 2132017699, Snackbar.LENGTH_LONG);
                        sb.setAction(2132017718,
                                new MultiClickListener(fragment, 14));
                        sb.o();
                    }
                }
                break;
            }

            case 4: {
                String croppedImagePath = (String) result;
                FragmentActivity activity = (BabyInfoActivity) target;
                // An empty path changes nothing.
                if (croppedImagePath.length() > 0) {
                    Fragment navHost = (NavHostFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment();
                    if (navHost != null) {
                        Fragment current = navHost.getChildFragmentManager().getPrimaryNavigationFragment();
                        // The photo is applied only when the nav host's primary child is a
                        // BabyInfoFragment; otherwise the result is dropped.
                        if (current instanceof BabyInfoFragment) {
                            BabyInfoFragment fragment = (BabyInfoFragment) current;
                            // The path is stored before the image load is queued, and the change
                            // is reported after it.
                            fragment.photoPath = croppedImagePath;
                            RequestBuilder request = ((GlideRequests) Glide.with(fragment)).load(croppedImagePath)
                                    .diskCacheStrategy(DiskCacheStrategy.b).o0().c0();
                            request.into(fragment.babyPhoto);
                            fragment.onPhotoChanged();
                        }
                    }
                }
                break;
            }
            case 5: {
                CameraSetupDialogFragment fragment = (CameraSetupDialogFragment) target;
                Map<String, Boolean> resultMap = (Map<String, Boolean>) result;
                boolean shouldShowDialog = false;
                // Any denied permission shows the dialog; an empty map or a map of grants shows
                // nothing.
                if (!resultMap.isEmpty()) {
                    for (Map.Entry<String, Boolean> entry : resultMap.entrySet()) {
                        if (!entry.getValue()) {
                            shouldShowDialog = true;
                            break;
                        }
                    }
                }

                if (shouldShowDialog) {
                    // show dialog to ask permission for using BLE.
                    String msg = fragment.getString(R.string.dialog_ble_permission);
                    fragment.showPermissionDialog(msg, new CameraSetupDialogFragment.OpenSettingsAction(fragment));
                }
                break;
            }
            case 10: {
                MideNixFragment owner = (MideNixFragment) this.target;
                String croppedImagePath = (String) result;
                if (croppedImagePath.length() <= 0 ? false : true) {
                    // The path is kept even when the binding is gone; only the preview load is
                    // skipped.
                    owner.photoPath = croppedImagePath;
                    BabyProfileBinding binding = owner.binding;
                    if (binding != null) {
                        ((GlideRequests) Glide.with(owner)).load(croppedImagePath)
                                .diskCacheStrategy(DiskCacheStrategy.b).o0().c0().into(binding.babyPhoto);
                    }
                    return;
                }
                return;
            }
            case 11: {
                DiaryPhotoController controller = (DiaryPhotoController) target;
                Uri mediaUri = (Uri) result;
                // A null Uri is ignored.
                if (mediaUri != null) {
                    controller.photoResultHandler.handlePhotoResult(mediaUri);
                }
                break;
            }
            default: {
                UserSettingActivity activity = (UserSettingActivity) target;
                String croppedImagePath = (String) result;
                // An empty path is ignored.
                if (croppedImagePath.length() > 0) {
                    // With no connection the dialog is shown and the cropped path is not used
                    // further.
                    if (!activity.getNetworkManager().isConnected()) {
                        activity.showNetworkUnavailableDialog();
                    } else {
                        MiscUtils.startCoroutineWithDefaults(MiscUtils.getLifecycleScope(activity), null, null, new ImageCropContinuation(activity, croppedImagePath, null), 3);
                    }
                }
                break;
            }
        }
    }

    @Override
    public Object execute() {
        // Runs the load task and returns its result unchanged.
        return ((LoadTask) target).perform();
    }

    @Override
    public void onRefresh() {
        switch (kind) {
            case 9:
                SleepReportFragment fragment = (SleepReportFragment) this.target;
                VelteNiaDayItem dayLog = fragment.getViewModel().getVelteNiaDayItems().getValue();
                // No reload happens until the day item has a value; the refresh reloads the day
                // that starts at that timestamp.
                if (dayLog != null) {
                    long selectedDayStartTs = dayLog.getDayStart();
                    VelteNiaViewModel viewModel = fragment.getViewModel();
                    viewModel.launchDataLoad(new SleepReportRefresher(viewModel, selectedDayStartTs, null));
                }
                break;
            default:
                VideoSummarySettingsFragment viewSettingFragment = (VideoSummarySettingsFragment) target;
                viewSettingFragment.getViewModel().refresh();
                break;
        }
    }

    @Override
    public Object then(@NonNull Task task) {
        switch (kind) {
            case 21:
                final TaskCompletionSource<Object> source = (TaskCompletionSource<Object>) this.target;

                if (task.isSuccessful()) {
                    // The trySet calls leave an already completed source unchanged instead of
                    // throwing.
                    source.trySetResult(task.getResult());
                } else if (task.getException() != null) {
                    source.trySetException(task.getException());
                }
                return null;
            default: {
                RemoteConfigClient configFetchHandler = (RemoteConfigClient) this.target;

                boolean result = false;
                if (task.isSuccessful()) {
                    ConfigCache frcMetadata = configFetchHandler.fetchedConfigsCache;

                    // The in-memory cache is first replaced by a completed null result, then the
                    // stored file is deleted, each under its own lock.
                    synchronized (frcMetadata) {
                        frcMetadata.cachedConfigs = Tasks.forResult(null);
                    }
                    ConfigStorage metadata = frcMetadata.storage;

                    synchronized (metadata) {
                        metadata.context.deleteFile(metadata.fileName);
                    }

                    if (task.getResult() != null) {
                        JSONArray fetchedActivatedConfig = ((ConfigContainer) task.getResult()).abtExperiments;
                        if (configFetchHandler.experimentsUpdater != null) {
                            try {
                                List<Map<String, String>> configsToBeSet = RemoteConfigClient.toExperimentMaps(fetchedActivatedConfig);
                                configFetchHandler.experimentsUpdater.replaceAllExperiments(configsToBeSet);
                            } catch (JSONException | ExperimentException e) {
                                // Failures while updating experiments are ignored.
                            }
                        }
                    }

                    // Success is reported even when the result is null or the experiment update
                    // threw; only an unsuccessful task returns false.
                    result = true;
                }

                return result;
            }
        }
    }

    @Override
    public void onSuccess(Object data) {
        RemoteConfigManager.a((RemoteConfigManager) this.target, (Boolean) data);
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        j_2 inputLayout = ((j_2) this.target);
        // Skipped when h is null or the check on it returns true; the icon's importance then stays
        // as it was.
        if (inputLayout.h != null && !com.bumptech.glide.f_2.y0(inputLayout.h)) {
            CheckableImageButton endIconView = inputLayout.d;
            // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO and 1 is YES, so while touch exploration is on
            // the end icon is hidden from accessibility services.
            ViewCompat.setImportantForAccessibility(endIconView, enabled ? 2 : 1);

        }
    }

}
