/*
 * On the socket's "disconnect" event, calls onDisconnected if a callback is set; it does not clear
 * the socket or mark the manager destroyed.
 */
package app.socket;

import io.socket.emitter.Emitter;

public final class DisconnectListener implements Emitter.Listener {
    public final SocketManager owner;

    @Override
    public final void call(Object... args) {
        String name = owner.name;
        if (owner.callback != null) {
            owner.cameras.keySet();
            owner.callback.onDisconnected();
        }
    }

    public DisconnectListener(SocketManager socketManager) {
        owner = socketManager;
    }
}
