/*
 * Handles "liveNoteReport" events by reading params.cameraObjectId and result from the first
 * argument, and calls onLiveNote only when params, cameraObjectId and result are all present. A
 * missing key is recorded to Firebase Crashlytics and no callback is made. Any other exception,
 * such as an argument that is not a JSONObject, is only printed.
 */
package app.socket;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveNoteReportListener implements Emitter.Listener {
    public final SocketManager owner;

    @Override
    public final void call(Object... args) {
        try {
            JSONObject msg = (JSONObject) args[0];
            // With no callback set, the message is not parsed at all.
            if (owner.callback != null) {
                try {
                    final JSONObject params = msg.getJSONObject("params");
                    final String camId = params.getString("cameraObjectId");
                    final JSONObject result = msg.getJSONObject("result");
                    owner.callback.onLiveNote();
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            String name = owner.name;
            e.printStackTrace();
        }
    }

    public LiveNoteReportListener(SocketManager socketManager) {
        owner = socketManager;
    }
}
