/*
 * Passes the first socket argument, cast to JSONObject, to SocketManager.handleMessageReply.
 */
package app.socket;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

public final class DispatchReplyListener implements Emitter.Listener {
    public final SocketManager client;

    public DispatchReplyListener(SocketManager socketManager) {
        this.client = socketManager;
    }

    @Override
    public final void call(Object... objArr) {
        try {
            SocketManager.handleMessageReply(this.client, (JSONObject) objArr[0]);
        } catch (Exception e) {
            SocketManager socketManager = this.client;
            String str = socketManager.socket_id;
            e.printStackTrace();
        }
    }
}
