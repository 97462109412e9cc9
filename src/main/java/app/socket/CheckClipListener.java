package app.socket;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

public final class CheckClipListener implements Emitter.Listener { // "clipVideo": 解析Camera回覆
    public final SocketManager owner;

    @Override
    public final void call(Object... args) {
        try {
            JSONObject msg = (JSONObject) args[0];

            SocketManager.handleClipReply(owner, msg);

        } catch (Exception e) {
            String name = owner.name;
        }
    }

    public CheckClipListener(SocketManager socketManager) {
        owner = socketManager;
    }
}
