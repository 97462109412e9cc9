/*
 * Shows a message dialog picked by the integer "TransparentActivity.type" extra, both when the
 * activity is created and when a new intent reaches it. Types 1, 2 and 4 build a dialog that
 * neither back nor an outside touch can close, and its OK button dismisses it and finishes the
 * activity. Type 3 shows support info instead. Type 2 also asks the server for shared users with
 * this activity as the callback. A successful answer runs SharedUserSyncTask and then
 * CameraNameListTask, and both tasks share the same callbacks holder.
 */
package com.teltavio.lollipop;

import app.network.ApiException;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ParseClient;
import app.api.ParseJsonUtils;
import app.api.ParseResultCallback;
import app.camera.dialog.CameraNameListTask;
import app.camera.dialog.MultiCallback;
import app.manager.ParsePrimaryUserManager;
import app.media.AlertDialogFactory;
import app.media.AppUtils;
import app.media.BackgroundTask;
import org.koin.java.KoinJavaComponent;
import app.ui.MessageDialog;

import com.teltavio.lollipop.provider.BabySyncTask;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.provider.SharedUserSyncTask;

import org.json.JSONObject;

public class TransparentActivity extends AppCompatActivity implements ParseResultCallback {
    public static final int NO_VALUE = 0;

    /**
     * Set from the intent on every showDialog call. It defaults to 1 when the extra is absent.
     */
    public int type;

    public String cameraId;
    public String message;
    /**
     * Holds the dialog currently on screen, so the next showDialog call can dismiss it before
     * showing a replacement.
     */
    public MessageDialog alertDialog;
    public BackgroundTask.CallbackHolder callbacks = new BackgroundTask.CallbackHolder();
    public ParsePrimaryUserManager cameraService = (ParsePrimaryUserManager)KoinJavaComponent.get(ParsePrimaryUserManager.class);
    //
    // Lifecycle implementation sections
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before showDialog runs, so the extras are read from it rather
        // than from the intent that first started the activity.
        setIntent(intent);
        showDialog();
    }


    public void showDialog() {
        type = getIntent().getIntExtra("TransparentActivity.type", 1);
        getIntent().getStringExtra("TransparentActivity.event_id");
        cameraId = getIntent().getStringExtra("TransparentActivity.camera_id");
        message = getIntent().getStringExtra("TransparentActivity.message");
        getIntent().getStringExtra("TransparentActivity.user_name");

        MessageDialog.Builder builder = null;
        switch (type) {
            case 1:
                // When no camera with this uid is stored, the lookup yields null and the dialog is
                // titled "New Event".
                LollipopContent.BabyCamera camera = LollipopContent.BabyCamera.findByUid(this, cameraId);
                String cameraName = camera != null ? camera.mName : "New Event";
                builder = AlertDialogFactory.titledMessageBuilder(this, message, cameraName);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

                break;
            case 2:
                // No current user yet, so no dialog.
                if (cameraService.getCurrentUser()==null)
                    return;
                // The answer comes back through onSuccess under "getSharedUsers". The dialog is
                // shown right away and does not wait for it.
                ParseClient.getInstance(this).fetchSharedUsers(this);
                builder = AlertDialogFactory.messageBuilder(this, message);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;

            case 3:
                 // No builder is set for this type, so the code below only dismisses an earlier
                 // dialog and shows none.
                 AppUtils.showSupportInfo(this, new MultiCallback(this,1));
                break;

            case 4:
                builder = AlertDialogFactory.messageBuilder(this, message);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
        }

        // A dialog left from an earlier intent is closed first, so two dialogs never stack when
        // onNewIntent arrives while one is showing.
        Dialog shownDialog = alertDialog;

        if (shownDialog != null && shownDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // The builder is null for type 3 and for any type outside 1–4. In those cases no dialog
        // appears and nothing here finishes the activity.
        if (builder != null) {
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            // With cancel disabled, the only way out is the OK button, which also finishes the
            // activity.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    @Override
    public void onSuccess(String method, Object result) {
        // A switch on a String matches with equals, so the method name only has to be equal in
        // content.
        switch (method) {
            case "getBbaies":
                JSONObject json = (JSONObject)result;
                if (ParseJsonUtils.parseError(json) == null) {
                    // The sync runs only when the response has no parse error, and error responses
                    // are dropped silently.
                    new BabySyncTask(this, json, callbacks).execute();
                }
                break;

            case "getSharedUsers":
                JSONObject json2 = (JSONObject)result;
                if (ParseJsonUtils.parseError(json2) == null) {
                    // onPostExecute is overridden so the camera name list is rebuilt only after
                    // the shared user sync has finished.
                    new SharedUserSyncTask(this, json2, callbacks) {
                        @Override
                        public void onPostExecute(Object result) {
                            new CameraNameListTask(TransparentActivity.this, TransparentActivity.this, TransparentActivity.this.callbacks).execute();
                        }
                    }.execute();
                }
                break;
        }

    }

    /**
     * Failures are ignored, and any dialog already shown stays up until the user presses OK.
     */
    @Override
    public void onFailure(String method, ApiException e) {
        // Do nothing...
    }
}
