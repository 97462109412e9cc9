/*
 * Applies a getSharedUsers reply through the inherited sync task, registered in the caller's task
 * group so the activity can cancel it on destroy.
 */
package com.teltavio.lollipop.camerasettings.usergroup;

import android.content.Context;

import app.media.BackgroundTask;

import com.teltavio.lollipop.provider.SharedUserSyncTask;

import org.json.JSONObject;

public final class SharedUsersTask extends SharedUserSyncTask {
    public SharedUsersTask(final Context context, final JSONObject result, BackgroundTask.CallbackHolder taskGroup) {
        super(context, result, taskGroup);
    }

    @Override
    public final void onPostExecute(Object result) {
        // Nothing to do once the sync has finished.
    }
}
