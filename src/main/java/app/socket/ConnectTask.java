/*
 * Builds a new Socket.IO client for the given address on the executor thread, attaches every event
 * listener to it and starts connecting. A destroyed manager, a null or empty address, or an
 * exception while creating or connecting the socket ends in reportError instead.
 */
package app.socket;

import android.text.TextUtils;

import io.socket.client.IO;

public final class ConnectTask implements Runnable {
    public final SocketManager owner;
    public final String address;

    @Override
    public final void run() {
        if (owner.destroyed) {
            owner.reportError(-10000, " client is destroyed");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            owner.reportError(-10000, " address is null.");
            return;
        }
        boolean secure = address.startsWith("https://");
        IO.Options opts = new IO.Options();
        // forceNew gives this manager its own connection instead of a cached one. With
        // reconnection off, the client does not reconnect by itself after the link drops.
        opts.forceNew = true;
        opts.reconnection = false;
        try {
            owner.socket = IO.socket(address, opts);
            // Listeners must be attached before connect() so the "connect" event, which starts the
            // login, is not missed.
            SocketManager.registerListeners(owner, owner.socket);
            owner.socket.connect();
        } catch (Exception e) {
            owner.reportError(-10000, "Can not connect to server: " + address);
        }
    }

    public ConnectTask(SocketManager socketManager, String address) {
        owner = socketManager;
        this.address = address;
    }
}
