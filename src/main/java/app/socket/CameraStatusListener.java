/*
 * Handles a camera-status reply on the socket. It reads result.status from the first argument and
 * passes any negative status, with params.cameraObjectId, to SocketManager.handleCameraError.
 */
package app.socket;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraStatusListener implements Emitter.Listener {
    public final SocketManager client;

    public CameraStatusListener(SocketManager socketManager) {
        this.client = socketManager;
    }

    @Override
    public final void call(Object... objArr) {
        try {
            SocketManager socketManager = this.client;
            String cameraObjectId;
            try {
                JSONObject jSONObject = ((JSONObject) objArr[0]).getJSONObject("result");
                int i = jSONObject.getInt("status");
                jSONObject.toString();
                cameraObjectId = ((JSONObject) objArr[0]).getJSONObject("params").getString("cameraObjectId");
                // Status 0 or above is ignored, while -3 leads to handleCameraError(-3, [id]). The
                // id is read before this check, so a reply without it reports nothing.
                if (i < 0) {
                    socketManager.handleCameraError(i, new String[]{cameraObjectId});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            SocketManager socketManager2 = this.client;
            String str = socketManager2.socket_id;
            e2.printStackTrace();
        }
    }
}
