/*
 * Runs after a firmware update request succeeds. It makes scheduledAction the current updateAction
 * and writes that action to the camera record through ParseClient. It closes the activity for user
 * action 1, refreshes the UI, reports the result code, and starts a fresh scheduledAction.
 */
package firmware.update.listeners;

import app.api.ParseClient;

import com.teltavio.lollipop.apis.FirmwareUpdateAction;
import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubmitUpdateActionRunnable implements Runnable {
    public final FirmwareUpdateActivity activity;
    public final int errorCode;

    public SubmitUpdateActionRunnable(FirmwareUpdateActivity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        final FirmwareUpdateActivity act = activity;
        act.dismissLoading();
        // The succeeded request becomes the current action; scheduledAction gets a new object at
        // the end, so a later request does not change it.
        activity.updateAction = activity.scheduledAction;
        final String cameraId = activity.cameraId;
        final FirmwareUpdateAction action = activity.updateAction;
        Objects.requireNonNull(action);
        HashMap<String, Object> updatedFields = new HashMap<>();
        JSONObject data = new JSONObject();

        try {
            final int userAction = action.userAction;
            // User action 0 sends nothing to the camera record.
            if (userAction != 0) {
                data.put("user_action", userAction);
                data.put("update_version", action.updateVersion);
                final long actionTimestamp = action.actionTimestamp;
                // A timestamp of 0 or less is left out, so for example action 2 with no time gives
                // only user_action and update_version.
                if (actionTimestamp > 0) {
                    data.put("action_timestamp", actionTimestamp);
                }
                updatedFields.put("update_action", data.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The camera is updated whenever there is a user action, even if building the fields failed
        if (action.userAction != 0) {
            ParseClient.getInstance(act).updateCamera(cameraId, updatedFields, act);
        }

        // Action 1 ends the screen; refreshUi and the report below still run.
        if (activity.updateAction.userAction == 1) {
            activity.finish();
        }

        activity.refreshUi();
        FirmwareUpdateActivity.reportUpgradeResponse(activity, errorCode);
        // The reset comes last because the lines above read the action through updateAction.
        activity.scheduledAction = new FirmwareUpdateAction();
    }
}
