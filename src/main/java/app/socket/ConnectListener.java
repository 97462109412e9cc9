/*
 * On the socket's "connect" event, queues the appLogin request on the manager's executor and then
 * calls onConnected, so that call does not wait for the login to be sent or answered.
 */
package app.socket;

import io.socket.emitter.Emitter;

public final class ConnectListener implements Emitter.Listener {
    public final SocketManager owner;

    @Override
    public final void call(Object... args) {
        owner.executor.execute(new AppLoginTask(owner));
        if (owner.callback != null) {
            owner.callback.onConnected();
        }
    }

    public ConnectListener(SocketManager socketManager) {
        owner = socketManager;
    }
}
