/*
 * Passes the first socket argument, cast to JSONObject, to SocketManager.handlePushToTalkReply.
 */
package app.socket;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

public final class Push2talkReplyListener implements Emitter.Listener {
    public final SocketManager client;

    public Push2talkReplyListener(SocketManager socketManager) {
        this.client = socketManager;
    }

    @Override
    public final void call(Object... objArr) {
        try {
            SocketManager.handlePushToTalkReply(this.client, (JSONObject) objArr[0]);
        } catch (Exception e) {
            SocketManager socketManager = this.client;
            String str = socketManager.socket_id;
            e.printStackTrace();
        }
    }
}
