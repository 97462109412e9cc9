/*
 * Decides whether to prompt the user about email verification or a shared-camera access update,
 * and runs the server calls that follow. scheduleAclUpdate is the static entry point: it either
 * refetches the current user first and resumes through PrimaryUserResumeCallback, or calls
 * handleAclResult on the static instance at once. handleAclResult uses the mode and the user's
 * email-verified and ACL flags to choose between posting updateSharedCameraACL, the email dialog
 * and the ACL dialog. A successful ACL update refetches the user and requests shared users;
 * onSuccess then chains a shared-user sync, a camera query and a babies request whose reply is
 * synced too. The static aclChecked and instance are shared by all callers, while destroyed and
 * the weak context decide whether any dialog may show.
 */
package app.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltavio.lollipop.data.ParsePrimaryUser;

import app.api.ParseClient;
import app.api.ParseJsonUtils;
import app.api.ParseResultCallback;
import app.network.ApiException;
import app.manager.ParsePrimaryUserManager;
import app.media.AlertDialogFactory;
import app.media.AppUtils;
import app.media.BackgroundTask;
import org.koin.java.KoinJavaComponent;
import app.ui.MessageDialog;
import toast.ToastHolder;
import com.teltavio.lollipop.provider.BabySyncTask;
import com.teltavio.lollipop.provider.SharedUserSyncTask;

import java.lang.ref.WeakReference;
import java.util.Objects;

import org.json.JSONObject;
import com.teltavio.lollipop.R;

final public class AccountVerifyManager implements ParseResultCallback {
    /**
     * Set to true by handleAclResult before it checks the user, so once any mode has run, every
     * later mode 1 call returns at once.
     */
    public static boolean aclChecked;
    /**
     * While this is null, scheduleAclUpdate and PrimaryUserResumeCallback do nothing.
     */
    public static AccountVerifyManager instance;
    public final Context appContext;
    public static ParsePrimaryUserManager userManager;
    /**
     * Held weakly so the manager does not keep the caller's context alive; once it has been
     * cleared, dialogs and toasts are skipped.
     */
    public WeakReference<Context> contextRef;
    /**
     * One holder, shared by every sync and query task that onSuccess starts.
     */
    public BackgroundTask.CallbackHolder loaderCallback;
    /**
     * While this is true, the dialog methods and PrimaryUserResumeCallback skip their work.
     */
    public boolean destroyed;

    static {
        // Resolved once, when the class loads, through the Koin container, so that type must be
        // registered there before this class is first touched.
        AccountVerifyManager.userManager = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class);
    }

    public AccountVerifyManager(Context context) {
        super();
        this.destroyed = false;
        // The application context is kept strongly for server calls and tasks; the caller's
        // context below is kept only weakly and is used for UI.
        this.appContext = context.getApplicationContext();
        this.contextRef = new WeakReference<>(context);
        this.loaderCallback = new BackgroundTask.CallbackHolder();
    }

    public final void showEmailVerifyDialog() {
        if ((!this.destroyed) && (this.contextRef.get() != null)) {
            Context ctx = this.contextRef.get();
            // Saved before the dialog shows, so showAclDialog will not show its email prompt after
            // this one.
            AppUtils.saveBoolean(ctx, "email_verify_notified", true);

            MessageDialog.Builder builder = AlertDialogFactory.createBuilder(ctx, R.string.account_verify_manager_text_3);
            builder.setPositiveButton(R.string.button_ok, new CloseListener());
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Mode 0 does nothing; in handleAclResult, mode 1 runs only once and may show the ACL dialog,
     * mode 2 may show the email dialog, and modes 2 and 3 allow a toast if the update fails. With
     * refresh true, the user is refetched first and handleAclResult runs when the fetch resumes;
     * if no user is signed in, nothing happens. The method is static synchronized, so it locks on
     * the class and not on an instance.
     */
    public static synchronized void scheduleAclUpdate(int mode, boolean refresh) {
        if ((mode != 0) && (AccountVerifyManager.instance != null)) {
            if (refresh) {
                if (AccountVerifyManager.userManager.getCurrentUser() == null) {
                    return;
                }

                // The callback carries the mode across the asynchronous fetch and, when resumed,
                // acts on whatever instance is current at that time.
                AccountVerifyManager.userManager.fetchRemoteUser("", new PrimaryUserResumeCallback(mode));
                return;
            } else {
                AccountVerifyManager.instance.handleAclResult(mode);
            }
        }
    }

    /**
     * Shows at most one dialog: the ACL prompt when the user's camera ACL needs an update, or else
     * the email prompt if it has not been shown before.
     */
    public final void showAclDialog() {
        ParsePrimaryUser user = AccountVerifyManager.userManager.getCurrentUser();
        if ((!this.destroyed) && (user != null) && (this.contextRef.get() != null)) {
            Context ctx = this.contextRef.get();
            if (user.isCameraACLNeedUpdate()) {
                MessageDialog.Builder builder = AlertDialogFactory.createBuilder(ctx, R.string.account_verify_manager_text_2);
                builder.setPositiveButton(R.string.account_verify_manager_positive, new AclUpdateListener(ctx));
                // The negative button calls resyncCameras, which asks ParseClient to trigger email
                // verification.
                builder.setNegativeButton(R.string.click_router_text, new RefreshCamerasListener(ctx));
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (!AppUtils.getBooleanPref(ctx, "email_verify_notified")) {
                MessageDialog.Builder builder = AlertDialogFactory.createBuilder(ctx, R.string.account_verify_manager_text);
                builder.setPositiveButton(R.string.account_verify_manager_positive, new NoopDismissListener());
                builder.setNegativeButton(R.string.click_router_text, new RefreshCamerasAltListener(ctx));
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            // Saved even when no dialog was shown, for example when the ACL needs no update and
            // the flag was already set.
            AppUtils.saveBoolean(ctx, "email_verify_notified", true);
        }
    }

    /**
     * Trace: on a first mode 1 call, a verified user whose ACL needs an update gets the update
     * posted with show false, and an unverified user gets showAclDialog. Mode 2 posts with show
     * true for a verified user and shows the email dialog to an unverified one. Mode 3 posts with
     * show true only for a verified user. A verified user whose ACL needs no update gets nothing
     * in any mode.
     */
    public final synchronized void handleAclResult(int mode) {
        if ((mode == 1) && (AccountVerifyManager.aclChecked)) {
            return;
        }

        // Set before the user check, so a mode 1 call with no signed-in user still uses up the
        // one-time check.
        AccountVerifyManager.aclChecked = true;
        ParsePrimaryUser user = AccountVerifyManager.userManager.getCurrentUser();
        if (user == null) {
            return;
        }

        if (user.isEmailVerified()) {
            boolean show = false;
            if ((user.isEmailVerified()) && (user.isCameraACLNeedUpdate())) {
                // Only modes 2 and 3 let a failed update show a toast; in mode 1 the update runs
                // silently.
                if ((mode == 2) || (mode == 3)) {
                    show = true;
                }

                ParseClient client = ParseClient.getInstance(this.appContext);
                AclUpdateCallback callback = new AclUpdateCallback(show, AccountVerifyManager.userManager);
                // No body is sent, and the reply reaches AclUpdateCallback keyed by the endpoint
                // name.
                client.send("updateSharedCameraACL", com.teltavio.lollipop.config.AppConfig.baseUrl + "/updateSharedCameraACL", null, callback);
            }

            return;
        } else if (mode != 1) {
            if (mode != 2) {
                return;
            }

            this.showEmailVerifyDialog();
            return;
        } else {
            this.showAclDialog();
            return;
        }
    }

    @Override
    public final void onFailure(String endpoint, ApiException error) {
    }

    @Override
    public final void onSuccess(String endpoint, Object result) {
        // Replies are told apart by endpoint name, and any other name is ignored; if the JSON
        // parses as an error payload, the sync is skipped.
        switch (endpoint) {
            case "getBbaies":
                JSONObject babiesJson = (JSONObject) result;
                if (ParseJsonUtils.parseError(babiesJson) == null) {
                    // The chain ends here: the babies request sent by SharedCameraNamesTask comes
                    // back and is synced with the shared loader holder.
                    new BabySyncTask(this.appContext, babiesJson, this.loaderCallback).execute(new Void[0]);
                }
                break;
            case "getSharedUsers":
                JSONObject sharedUsersJson = (JSONObject) result;
                if (ParseJsonUtils.parseError(sharedUsersJson) == null) {
                    new SharedUserSyncTask(this.appContext, sharedUsersJson,
                            this.loaderCallback) {
                        @Override
                        public final void onPostExecute(Object result) {
                            // After the shared users are stored, the local cameras are queried and
                            // their uids are used to request babies, whose reply returns to the
                            // getBbaies case.
                            new SharedCameraNamesTask(AccountVerifyManager.this,
                                    AccountVerifyManager.this.appContext, AccountVerifyManager.this.loaderCallback).execute(new Void[0]);
                        }
                    }.execute(new Void[0]);
                    break;
                }
                break;
        }
    }

    /**
     * Update button of the ACL dialog: reruns the check in mode 3 after refetching the user, so a
     * failed update then shows a toast.
     */
    public static final class AclUpdateListener implements DialogInterface.OnClickListener {
        public final Context context;

        @Override  // android.content.DialogInterface$OnClickListener
        public final void onClick(DialogInterface dialog, int id) {
            AccountVerifyManager.scheduleAclUpdate(3, true);
            dialog.dismiss();
        }

        public AclUpdateListener(Context context) {
            super();
            this.context = context;
        }
    }

    public static final class CloseListener implements DialogInterface.OnClickListener {
        @Override  // android.content.DialogInterface$OnClickListener
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public static final class NoopDismissListener implements DialogInterface.OnClickListener {
        @Override  // android.content.DialogInterface$OnClickListener
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public static final class RefreshCamerasAltListener implements DialogInterface.OnClickListener {
        public final Context context;

        @Override  // android.content.DialogInterface$OnClickListener
        public final void onClick(DialogInterface dialog, int which) {
            AccountVerifyManager.resyncCameras(this.context);
            dialog.dismiss();
        }

        public RefreshCamerasAltListener(Context context) {
            super();
            this.context = context;
        }
    }

    public static final class RefreshCamerasListener implements DialogInterface.OnClickListener {
        public final Context context;

        @Override  // android.content.DialogInterface$OnClickListener
        public final void onClick(DialogInterface dialog, int which) {
            AccountVerifyManager.resyncCameras(this.context);
            dialog.dismiss();
        }

        public RefreshCamerasListener(Context context) {
            super();
            this.context = context;
        }
    }

    /**
     * Both refresh listeners use this, and all it does is ask ParseClient to trigger email
     * verification.
     */
    public static void resyncCameras(Context context) {
        ParseClient.getInstance(context).triggerEmailVerify();
    }

    /**
     * An inner class, so it can reach the manager's contexts and pass the manager itself to
     * getSharedUsers.
     */
    public final class AclUpdateCallback implements ParseResultCallback {
        public final boolean showError;
        public final ParsePrimaryUserManager user;

        public AclUpdateCallback(boolean showError, ParsePrimaryUserManager user) {
            super();
            this.showError = showError;
            this.user = user;
        }

        @Override
        public final void onFailure(String endpoint, ApiException error) {
            // The toast shows only for the ACL endpoint, only when the mode asked for it, and only
            // while the weak context is still alive.
            if ((((endpoint.equals("updateSharedCameraACL"))) && (this.showError) && (AccountVerifyManager.this.contextRef
                    .get() != null))) {
                ToastHolder.showToast(AccountVerifyManager.this.contextRef.get(), R.string.account_verify_manager_toast);
            }
        }

        @Override
        public final void onSuccess(String method, Object result) {
            switch (method) {
                case "updateSharedCameraACL":
                    result.toString();
                    ParsePrimaryUserManager manager = this.user;
                    // With no signed-in user, the chain stops after the update.
                    if (manager.getCurrentUser() == null) {
                        return;
                    }

                    // Refetches the current user; only a successful fetch goes on to request
                    // shared users, whose reply arrives at the outer onSuccess.
                    manager.fetchRemoteUser("", new kotlin.coroutines.Continuation<ParsePrimaryUser>() {
                        @Override
                        public final kotlin.coroutines.CoroutineContext getContext() {
                            // No dispatcher is given, so resuming does not request a thread
                            // switch.
                            return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
                        }

                        @Override
                        public final void resumeWith(Object outcome) {
                            if ((outcome instanceof kotlin.Result.Failure)) {
                                Objects.toString(((kotlin.Result.Failure) outcome).exception);
                                return;
                            }

                            ParseClient.getInstance(AccountVerifyManager.this.appContext).getSharedUsers(AccountVerifyManager.this);
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }
}
