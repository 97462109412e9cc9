/*
 * Turns a socket connect-timeout event into SocketManager.reportError with code -10000, prefixed
 * by the timeout event name.
 */
package app.socket;

import io.socket.emitter.Emitter;

public final class ConnectTimeoutListener implements Emitter.Listener {
    public final SocketManager client;

    public ConnectTimeoutListener(SocketManager socketManager) {
        this.client = socketManager;
    }

    @Override
    public final void call(Object... objArr) {
        String parseArgs;
        // No usable first argument gives an empty suffix; otherwise its toString is appended, and
        // an Exception also has its trace printed.
        if (objArr != null && objArr.length != 0 && objArr[0] != null) {
            if (objArr[0] instanceof Exception) {
                ((Exception) objArr[0]).printStackTrace();
            }
            parseArgs = objArr[0].toString();
        } else {
            parseArgs = "";
        }
        this.client.reportError(-10000, "Socket.EVENT_CONNECT_TIMEOUT: " + parseArgs);
    }
}
