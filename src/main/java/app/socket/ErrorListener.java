/*
 * Turns a general socket error event into SocketManager.reportError with code -10000 and the text
 * of the first argument.
 */
package app.socket;

import io.socket.emitter.Emitter;

public final class ErrorListener implements Emitter.Listener {
    public final SocketManager client;

    public ErrorListener(SocketManager socketManager) {
        this.client = socketManager;
    }

    @Override
    public final void call(Object... objArr) {
        String errorMsg;
        // A null or empty argument list gives an empty suffix; an Exception argument also has its
        // stack trace printed.
        if (objArr != null && objArr.length != 0 && objArr[0] != null) {
            if (objArr[0] instanceof Exception) {
                ((Exception) objArr[0]).printStackTrace();
            }
            errorMsg = objArr[0].toString();
        } else {
            errorMsg = "";
        }
        this.client.reportError(-10000, "Socket.EVENT_ERROR: " + errorMsg);
    }
}
