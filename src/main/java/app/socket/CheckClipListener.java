/*
 * Takes "clipVideo" events and passes the first argument, cast to JSONObject, to
 * SocketManager.handleClipReply. Any exception, including a failed cast or a missing argument, is
 * logged at WARNING with the manager's name and reported as a failed clip.
 */
package app.socket;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class CheckClipListener implements Emitter.Listener { // "clipVideo": 解析Camera回覆
    public final SocketManager owner;

    @Override
    public final void call(Object... args) {
        try {
            JSONObject msg = (JSONObject) args[0];

            SocketManager.handleClipReply(owner, msg);

        } catch (Exception e) {
            String name = owner.name;
            Logger.getLogger(CheckClipListener.class.getName()).log(Level.WARNING, "clipVideo reply handling failed: " + name, e);
            // The callback is optional; with none set, a failure is only logged.
            if (owner.callback != null) {
                owner.callback.onClipFailed();
            }
        }
    }

    public CheckClipListener(SocketManager socketManager) {
        owner = socketManager;
    }
}
