/*
 * Routes callbacks from four interfaces (activity results, photo-view taps, tab configuration and
 * swipe-to-refresh) to code on a single owner object. The owner and an integer kind are stored
 * once at construction. Each callback method switches on kind and casts target to the owner type
 * that kind expects, and any kind not matched goes to that method's default branch. A kind paired
 * with a target of another type therefore ends in a ClassCastException. Activity results arrive as
 * Object, and each branch casts them to the Boolean, Map, String or Uri that its launcher
 * produces.
 */
package callbacks;

import android.Manifest;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.melvavex.MelvaVexDetailFragment;
import app.melvavex.BaseMelvaVexDetailFragment;
import app.melvavex.ClickRouter;
import app.melvavex.PhotoFragment;
import app.diary.DiaryPhotoController;
import com.bumptech.glide.RequestManager;
import app.inbox.EventVideoClickListener;
import app.settings.ImageCropContinuationKt;
import app.veltenia.MultiClickListener;
import app.veltenia.VelteNiaDayItem;
import app.veltenia.VelteNiaViewModel;
import app.util.MiscUtils;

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
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.teltavio.lollipop.databinding.DialogEditBabyInfoBinding;
import com.teltavio.lollipop.databinding.FragmentBabyProfileBinding;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.Map;

/**
 * Shared callback object; {@code kind} selects which owner and behaviour a callback is dispatched to.
 */
public final class ListenerDispatcher implements ActivityResultCallback,
        PhotoViewAttacher.OnViewTapListener, TabLayoutMediator.TabConfigurationStrategy,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * The owner whose views and methods a branch uses. It is typed Object so one class can serve
     * many owners, and its real type is fixed by kind.
     */
    public final Object target;
    /**
     * Chooses the branch in every callback except onViewTap. It must agree with the type of
     * target, because each branch casts without checking.
     */
    public final int kind;

    public ListenerDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // Kind 6 inflates a custom tab layout for a CameraActivity. Every other kind treats target
        // as a View and only sets plain tab text.
        switch (kind) {
            case 6:
                final CameraActivity instance = (CameraActivity) target;
                tab.setCustomView(R.layout.dispatch_listener_2);
                View tabLayout = tab.getCustomView();
                // Guarded so that a tab whose custom view or tab_title child is missing is left
                // without a label instead of failing.
                TextView tab_title = tabLayout != null ? tabLayout.findViewById(R.id.tab_title) : null;
                if (tab_title != null) {
                    String labelName;
                    // Only the first two positions get string resources. A third tab, at position
                    // 2, would read "unknown".
                    switch (position) {
                        case 0:
                            labelName = instance.getResources().getString(R.string.listener_dispatcher_text_3);
                            break;
                        case 1:
                            labelName = instance.getResources().getString(R.string.listener_dispatcher_text_4);
                            break;
                        default:
                            labelName = "unknown";
                    }
                    tab_title.setText(labelName);
                }

                break;
            default: {
                View view = (View) this.target;
                // Positions other than 0 and 1 get no text set in this branch.
                switch (position) {
                    case 0:
                        // Set tab title
                        tab.setText(view.getResources().getString(R.string.listener_dispatcher_text_2));
                        break;
                    case 1:
                        // Set tab title
                        tab.setText(
                                view.getResources().getString(R.string.listener_dispatcher_text)
                        );
                        break;
                }
            }
        }
    }


    @Override
    public void onViewTap(View view, float x, float y) {
        // Ignores kind and the tap coordinates, so any tap on the photo closes the detail through
        // the listener the fragment requires. Target must be a PhotoFragment.
        BaseMelvaVexDetailFragment fragment = (PhotoFragment) this.target;
        fragment.requireBabyDetailListener().onDetailDismissed();
    }

    @Override
    public void onActivityResult(Object result) {
        // Kinds 7, 2 and 12 receive a Boolean from a single-permission request, and kinds 1 and 5
        // receive a Map of permission to grant. Kinds 4 and 10 and the default branch receive a
        // cropped-image path String, and kind 11 receives a Uri.
        switch (kind) {
            case 7: {
                EventVideoActivity activity = (EventVideoActivity) target;
                Boolean isGranted = (Boolean) result;
                if (isGranted) {
                    activity.saveVideo();
                } else {
                    // Permission is denied.
                    Snackbar sb = Snackbar.make(activity.findViewById(R.id.content_event_video), activity.getString(R.string.listener_dispatcher_snackbar), Snackbar.LENGTH_LONG);
                    // The retry action passes the activity to EventVideoClickListener with kind 1,
                    // which decides what the button does.
                    sb.setAction(activity.getString(R.string.baby_list_refresh_listener_text),
                            new EventVideoClickListener(activity, 1));
                    sb.show();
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
                    Snackbar sb = Snackbar.make(fragment.findCachedView(R.id.layout_snackbar), R.string.baby_list_refresh_listener_snackbar, Snackbar.LENGTH_LONG);
                    // Same pattern as the video case, with ClickRouter kind 0 as the Snackbar
                    // action.
                    sb.setAction(fragment.getString(R.string.baby_list_refresh_listener_text),
                            new ClickRouter(fragment, 0));
                    sb.show();
                }
                break;
            }
            case 1: {
                AddPhotosFragment fragment = (AddPhotosFragment) target;
                // getOrDefault counts a permission that is absent from the map as denied. A map
                // holding only READ_MEDIA_VISUAL_USER_SELECTED=true is still enough to call
                // setupViews, so partial photo access counts as access.
                Map<String, Boolean> isGrantedMap = (Map<String, Boolean>) result;
                // Check if any permissions are granted.
                boolean selectedPhotosAccess = isGrantedMap.getOrDefault(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, false);
                boolean photoAccess = isGrantedMap.getOrDefault(Manifest.permission.READ_MEDIA_IMAGES, false);
                boolean storageAccess = isGrantedMap.getOrDefault(Manifest.permission.READ_EXTERNAL_STORAGE, false);
                // If any permissions are granted, display setupViews.
                if (selectedPhotosAccess || photoAccess || storageAccess) {
                    fragment.setupViews();
                } else {
                    // A null binding means the fragment has no view, so no alert is shown.
                    if (fragment.getBinding() != null) {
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
                    fragment.onClickTakePhoto();
                } else {
                    DialogEditBabyInfoBinding binding = fragment.getBinding();
                    // The Snackbar needs the binding root as its anchor, so nothing is shown once
                    // the view is gone.
                    if (binding != null) {
                        Snackbar sb = Snackbar.make(binding.getRoot(), R.string.baby_list_refresh_listener_snackbar, Snackbar.LENGTH_LONG);
                        sb.setAction(R.string.baby_list_refresh_listener_text,
                                new MultiClickListener(fragment, 14));
                        sb.show();
                    }
                }
                break;
            }

            case 4: {
                String croppedImagePath = (String) result;
                FragmentActivity activity = (BabyInfoActivity) target;
                // An empty path means no crop result, and nothing changes.
                if (croppedImagePath.length() > 0) {
                    // Walks from the activity's primary navigation host to the child it currently
                    // shows. Only a BabyInfoFragment in that position receives the photo, and any
                    // other screen ignores the result.
                    Fragment navHost = (NavHostFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment();
                    if (navHost != null) {
                        Fragment current = navHost.getChildFragmentManager().getPrimaryNavigationFragment();
                        if (current instanceof BabyInfoFragment) {
                            BabyInfoFragment fragment = (BabyInfoFragment) current;
                            fragment.setPhotoPath(croppedImagePath);
                            // Disk and memory caching are disabled, so the image is decoded from
                            // the file each time rather than taken from a cached copy. circleCrop
                            // makes it display round.
                            RequestBuilder request = ((RequestManager) Glide.with(fragment)).load(croppedImagePath)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).circleCrop();
                            request.into(fragment.babyPhoto);
                            // Called after the path is stored and the image load has started.
                            fragment.updateSaveButton();
                        }
                    }
                }
                break;
            }
            case 5: {
                CameraSetupDialogFragment fragment = (CameraSetupDialogFragment) target;
                Map<String, Boolean> resultMap = (Map<String, Boolean>) result;
                boolean shouldShowDialog = false;
                // The dialog appears when at least one permission in the map is denied. For
                // example, {scan=true, connect=false} shows it, and an empty map shows nothing.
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
                // This is the same test as length() > 0. Both paths return, so nothing after the
                // switch runs for kind 10.
                if (croppedImagePath.length() <= 0 ? false : true) {
                    owner.setPhotoPath(croppedImagePath);
                    FragmentBabyProfileBinding binding = owner.getBinding();
                    // The path is stored even when the view is gone, and only the image load is
                    // skipped.
                    if (binding != null) {
                        ((RequestManager) Glide.with(owner)).load(croppedImagePath)
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).circleCrop().into(binding.g);
                    }
                    return;
                }
                return;
            }
            case 11: {
                DiaryPhotoController controller = (DiaryPhotoController) target;
                Uri mediaUri = (Uri) result;
                // A null Uri means no media was chosen, and nothing is uploaded.
                if (mediaUri != null) {
                    controller.uploadImage(mediaUri);
                }
                break;
            }
            default: {
                // Handles every kind not listed above, and expects a UserSettingActivity with a
                // String path.
                UserSettingActivity activity = (UserSettingActivity) target;
                String croppedImagePath = (String) result;
                if (croppedImagePath.length() > 0) {
                    // The network is checked before the crop is processed. Without a validated
                    // network, a dialog is shown and this path is not used further.
                    if (!activity.getNetworkManager().isNetworkValidated()) {
                        activity.showNetworkUnavailableDialog();
                    } else {
                        // The lambda receives the scope and continuation and hands the activity
                        // and path to imageCropContinuation, which runs in the activity's
                        // lifecycle scope.
                        MiscUtils.startCoroutineWithDefaults(MiscUtils.getLifecycleScope(activity), null, null, (scope, cont) -> ImageCropContinuationKt.imageCropContinuation(activity, croppedImagePath, cont), 3);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Kind 9 reloads the sleep report for the currently selected day, and every other kind
        // refreshes the video summary settings.
        switch (kind) {
            case 9:
                SleepReportFragment fragment = (SleepReportFragment) this.target;
                VelteNiaDayItem dayLog = fragment.getViewModel().getVelteNiaDayItems().getValue();
                // If no day item has been loaded yet, the refresh reloads nothing.
                if (dayLog != null) {
                    // The day's start timestamp is the key that loadSleepReport uses to choose the
                    // day to fetch.
                    long selectedDayStartTs = dayLog.dayStart;
                    VelteNiaViewModel viewModel = fragment.getViewModel();
                    viewModel.loadSleepReport(selectedDayStartTs);
                }
                break;
            default:
                VideoSummarySettingsFragment viewSettingFragment = (VideoSummarySettingsFragment) target;
                // Refreshing is delegated entirely to the fragment's view model.
                viewSettingFragment.getViewModel().refresh();
                break;
        }
    }

}
