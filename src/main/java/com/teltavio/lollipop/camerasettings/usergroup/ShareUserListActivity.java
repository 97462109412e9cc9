/*
 * Shows who a camera is shared with, where the camera is identified by the uid extra set in
 * createIntent. onCreate closes the screen on a missing extra or unknown camera. Otherwise it sets
 * up the title bar, the cached camera status and the adapter with its primary-user and add rows,
 * and starts a loader whose cursor goes to the adapter. Each resume asks the server for the shared
 * users. The reply starts a background sync tracked in taskGroup and, for the owner, warns about
 * users flagged invalid. While started, the activity refreshes the repository on every live-query
 * connection change.
 */
package com.teltavio.lollipop.camerasettings.usergroup;

import app.network.ApiException;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.dialog.ActionBarController;
import app.api.ApiResponse;
import app.api.ParseClient;
import app.api.ParseJsonUtils;
import app.api.ParseResultCallback;
import camerasettings.MultiActionClickListener;
import messaging.CameraStatus;
import app.media.BackgroundTask;
import org.koin.java.KoinJavaComponent;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.socket.LiveQueryClient;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import app.melvavex.BabySelectorObserver;
import app.camerasettings.plans.FreePlanUtils;
import app.repository.CameraStatusHub;
import app.repository.SharedUserRepository;
import app.settings.list.ClickHandler;
import app.settings.list.DialogButtonListener;
import app.settings.list.ShareUserViewModel;
import app.settings.list.SharedUserLoader;
import toast.ToastHolder;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.provider.LollipopContent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShareUserListActivity extends AppCompatActivity implements
        View.OnClickListener,
        ParseResultCallback,
        LoaderManager.LoaderCallbacks,
        LiveQueryClient.ConnectionListener {

    public static final int defaultCode;
    /**
     * Required by onCreate, which closes the screen when it is missing.
     */
    private static final String EXTRA_CAMERA_UID = "ShareUserListActivity.camera_uid";

    public ActionBarController titleBar;

    public ShareUserAdapter adapter;

    public SharedUserLoader loader;

    /**
     * Public so the adapter's click handler can read the uid, camera and planHelper through
     * ActivityClickListener.
     */
    public String cameraUid = null;
    public LollipopContent.BabyCamera camera = null;
    public CameraStatus cameraStatus = null;

    /**
     * Tracks background tasks started from onSuccess so onDestroy can cancel them.
     */
    public BackgroundTask.CallbackHolder taskGroup = new BackgroundTask.CallbackHolder();
    public SharedUserRepository syncManager = (SharedUserRepository) KoinJavaComponent.get(SharedUserRepository.class);
    public ShareUserViewModel planHelper = (ShareUserViewModel) KoinJavaComponent.get(ShareUserViewModel.class);

    static {
        defaultCode = 0;
    }

    public static Intent createIntent(Context context, String cameraUid) {
        Intent intent = new Intent(context, ShareUserListActivity.class);
        intent.putExtra(EXTRA_CAMERA_UID, cameraUid);
        return intent;
    }

    /**
     * Builds a quota message, then shows either the owner's dialog, which can pass invalidEmails
     * on to delete them, or a dismiss-only dialog.
     */
    public final void showShareDialog(boolean owner, List<String> invalidEmails) {
        LollipopContent.BabyCamera camera = this.camera;
        // An active save plan V2 reads cameraShare from its LOLCARE block and gives 0 when the
        // block is absent or the JSON fails to parse. Otherwise a valid free plan supplies
        // cameraShare, and an invalid one falls back to 5.
        int maxShare;
        if (camera.isSavePlanV2Active()) {
            try {
                JSONObject lolcare = new JSONObject(camera.mSavePlansV2).optJSONObject("LOLCARE");
                if (lolcare != null) {
                    maxShare = lolcare.optInt("cameraShare");
                } else {
                    maxShare = 0;
                }
            } catch (Exception e) {
                maxShare = 0;
            }
        } else {
            FreePlanUtils.Companion plans = FreePlanUtils.Companion;
            if (plans.isFreePlanValid(camera.mFreePlan)) {
                maxShare = plans.optIntFromJson(camera.mFreePlan, "cameraShare");
            } else {
                maxShare = 5;
            }
        }
        String message;
        // A quota of exactly 5 uses the message without a plan number. Any other value names the
        // plan, using the part after the first dash when planNo has one: CARE-30-M gives 30, while
        // BASIC is used whole.
        if (maxShare == 5) {
            message = getString(R.string.permission_share_title_busybox, Integer.valueOf(maxShare));
        } else {
            String planNO;
            if (camera.isSavePlanV2Active()) {
                try {
                    JSONObject lolcare = new JSONObject(camera.mSavePlansV2).optJSONObject("LOLCARE");
                    if (lolcare != null) {
                        planNO = lolcare.optString("planNo");
                    } else {
                        planNO = null;
                    }
                    if (planNO == null) {
                        planNO = "";
                    }
                } catch (Exception e) {
                    planNO = "";
                }
            } else {
                FreePlanUtils.Companion plans = FreePlanUtils.Companion;
                if (plans.isFreePlanValid(camera.mFreePlan)) {
                    planNO = plans.optStringFromJson(camera.mFreePlan, "planNo");
                } else {
                    planNO = "";
                }
            }
            String[] planParts = planNO.split("-");
            message = getString(R.string.permission_share_title,
                    planParts.length >= 2 ? planParts[1] : planNO, maxShare);
        }
        // Show dialog.
        if (owner) {
            // The flagged list is null when the adapter opens this dialog. Neither dialog can be
            // cancelled with back or an outside tap.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, 0);
            builder.setTitle(R.string.take_registered);
            builder.setMessage(new StringBuilder(message)
                    .append(getString(R.string.take_registered_description)).toString());
            MaterialAlertDialogBuilder dialogBuilder = builder
                    .setPositiveButton(R.string.take_delete, new ClickHandler(this, invalidEmails, 0))
                    .setNegativeButton(R.string.cancel, new MultiActionClickListener(this, invalidEmails, 2));
            dialogBuilder.setCancelable(false);
            dialogBuilder.create().show();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, 0);
            builder.setTitle(R.string.take_registered);
            builder.setMessage(new StringBuilder(message)
                    .append(getString(R.string.share_delete_message)).toString());
            MaterialAlertDialogBuilder dialogBuilder = builder
                    .setPositiveButton(R.string.got_it, DialogButtonListener.SHARE_LIST_DISMISS);
            dialogBuilder.setCancelable(false);
            dialogBuilder.create().show();
        }
    }

    /**
     * Each load replaces the adapter's cursor and rebinds every row.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        adapter.cursor = cursor;
        adapter.notifyDataSetChanged();
    }

    /**
     * An error-free getSharedUsers reply starts a SharedUsersTask in taskGroup and is parsed again
     * here to collect the uid of each user whose invalid flag is 1. Only the camera's owner gets
     * the dialog listing them.
     */
    @Override
    public final void onSuccess(String methodName, Object result) {
        switch (methodName) {
            case "getSharedUsers": {
                JSONObject jsonObject = (JSONObject) result;
                if (ParseJsonUtils.parseError(jsonObject) == null) {
                    SharedUsersTask task = new SharedUsersTask(this, jsonObject, taskGroup);
                    task.execute(new Void[0]);

                    jsonObject.toString();
                    List<LollipopContent.SharedUser> sharedUserList = new ArrayList<>();
                    ParseJsonUtils.parseSharedUsers(jsonObject, sharedUserList);

                    List<String> userMailInvalid = new ArrayList<>();
                    for (LollipopContent.SharedUser sharedUser : sharedUserList) {
                        String userMail = sharedUser.sharedUserMail;
                        if (sharedUser.invalid == 1) {
                            userMailInvalid.add(sharedUser.uid);
                        }
                    }
                    if (userMailInvalid.size() > 0 && planHelper.isOwnCamera(camera)) {
                        showShareDialog(true, userMailInvalid);
                    }
                }

                break;
            }
            // Both changes re-request the list so the screen follows the server.
            case "updateSharedUser":
                refreshSharedUsers();
                break;
            case "deleteSharedUser":
                refreshSharedUsers();
                ToastHolder.showMessage(this, R.string.share_delete_user_success);
                break;
            default:
                break;
        }
    }

    /**
     * The loader is bound to this camera's uid before it is returned.
     */
    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        loader = new SharedUserLoader(this, 2);
        loader.setCameraUid(cameraUid);
        return loader;
    }

    /**
     * Only the title bar's back action is handled, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v == titleBar.leftAction) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_list);

        Intent intent = getIntent();
        // Without a camera uid, or a stored camera for it, there is nothing to show, so the screen
        // closes after an error toast.
        if (!intent.hasExtra(EXTRA_CAMERA_UID)) {
            ToastHolder.showError(this, R.string.no_data_loaded);
            finish();
            return;
        }
        cameraUid = intent.getStringExtra(EXTRA_CAMERA_UID);
        camera = LollipopContent.BabyCamera.findByUid(this, cameraUid);
        if (camera == null) {
            ToastHolder.showError(this, R.string.no_data_loaded);
            finish();
            return;
        }

        titleBar = new ActionBarController(this, findViewById(R.id.title_bar));
        titleBar.setTitle(camera.mName);
        titleBar.showLeftIcon(R.drawable.selector_btn_back);
        titleBar.setLeftActionClickListener(this);
        // Cached status for this camera, or null when the hub has none; the adapter uses it to
        // decide which rows show a divider.
        final ApiResponse statusEntry =
                CameraStatusHub.getInstance(getApplicationContext()).getCameraStates().get(cameraUid);
        this.cameraStatus = statusEntry != null ? (CameraStatus) statusEntry.body : null;

        final RecyclerView recyclerView = findViewById(R.id.rv_grid);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        // A missing divider drawable throws instead of leaving the list without dividers.
        Drawable drawable = getResources().getDrawable(R.drawable.devider_gallery);
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        } else {
            dividerItemDecoration.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_ch_plan_pref, recyclerView, false);
        // The adapter's onClick recognises the add row by this id.
        headerView.setId(R.id.layout_safeborder);
        final View footerView = LayoutInflater.from(this).
                inflate(R.layout.layout_safeborder, recyclerView, false);

        adapter = new ShareUserAdapter(this, cameraStatus, camera);
        // Both extra rows are attached before the adapter is set on the list, so its first count
        // already includes them.
        adapter.footerView = footerView;
        adapter.notifyItemInserted(0);
        adapter.headerView = headerView;
        adapter.notifyItemInserted(adapter.getItemCount() - 1);

        adapter.setItemOnClickListener(new ActivityClickListener(this));
        recyclerView.setAdapter(adapter);

        // The loader's cursor arrives in onLoadFinished, and planHelper's delete results are
        // observed for the life of this activity.
        LoaderManager.getInstance(this).initLoader(1009, null, this);
        planHelper.getDeleteResult().observe(this, new BabySelectorObserver(this, 3));
    }

    @Override
    public final void onDestroy() {
        // Under the tasks lock, each tracked task is flagged cancelled and its future interrupted,
        // then the list is emptied before the activity is torn down.
        BackgroundTask.CallbackHolder group = taskGroup;
        synchronized (group.tasks) {
            for (BackgroundTask task : group.tasks) {
                task.cancelled = true;
                task.future.cancel(true);
            }
            group.tasks.clear();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();

        ToastHolder.cancel();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on every resume, including returns from the settings pages the adapter opens.
        refreshSharedUsers();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registration here pairs with removal in onStop, so connection changes reach the activity
        // only while it is started; a repository refresh also runs on each start.
        LiveQueryClient.Companion.getSharedInstance().getConnectionListeners().add(this);
        syncManager.refreshAsync();
    }

    @Override
    public final void onStop() {
        super.onStop();
        LiveQueryClient.Companion.getSharedInstance().getConnectionListeners().remove(this);
    }

    /**
     * The adapter drops the reset cursor and falls back to counting only its extra rows.
     */
    @Override
    public final void onLoaderReset(Loader loader) {
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onFailure(String methodName, ApiException exception) {
    }

    /**
     * Every live-query connection change triggers a repository refresh.
     */
    @Override
    public final void onConnectionChanged() {
        syncManager.refreshAsync();
    }

    /** Reloads the list after a delete (BabySelectorObserver). */
    public final void refreshUsers() {
        refreshSharedUsers();
    }

    public final void refreshSharedUsers() {
        // Request the shared user list; the reply arrives in onSuccess.
        ParseClient.getInstance(this).getSharedUsers(this);
    }
}
