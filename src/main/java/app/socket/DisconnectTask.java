/*
 * Detaches five listeners from the socket (connect, the three error events and messageReply),
 * closes the socket and posts a delayed AUTO_DISCONNECT_MESSAGE to the main-thread handler.
 * Fifteen seconds later the handler calls disconnect(), which queues the executor teardown. With
 * no socket, the task does nothing.
 */
package app.socket;

import android.os.Message;

public final class DisconnectTask implements Runnable {
    public final SocketManager owner;

    @Override
    public final void run() {
        if (owner.socket != null) {
            owner.socket.off("connect");
            owner.socket.off("error");
            owner.socket.off("connect_error");
            owner.socket.off("connect_timeout");
            owner.socket.off("messageReply");

            owner.socket.disconnect();
            // The message has no data attached, so the handler reads its messageID as 0.
            Message msg = owner.handler.obtainMessage(SocketManager.AUTO_DISCONNECT_MESSAGE);
            owner.handler.sendMessageDelayed(msg, SocketManager.SOCKET_DISCONNECT_TIMEOUT);
        }
    }

    public DisconnectTask(SocketManager socketManager) {
        owner = socketManager;
    }
}
