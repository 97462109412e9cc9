/*
 * Sends the "appLogin" request over the manager's socket, carrying the signed-in user's object id,
 * the device model and the session token. If the manager is destroyed, no user is signed in or no
 * socket exists, the task calls reportError instead, which reports connection loss and queues a
 * disconnect. On success the request gets an id from a shared counter. A 20-second timeout is
 * armed under that id, so either handleMessageReply or the timeout handler claims the pending
 * entry.
 */
package app.socket;

import android.os.Build;

import app.manager.ParsePrimaryUserManager;
import org.koin.java.KoinJavaComponent;
import messaging.Endpoints;

import com.teltavio.lollipop.data.ParsePrimaryUser;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppLoginTask implements Runnable {
    public final SocketManager owner;

    @Override
    public final void run() {
        if (owner.destroyed) {
            owner.reportError(-10000, " client is destroyed");
            return;
        }
        // The user manager is looked up in the Koin container on every run rather than kept in a
        // field.
        ParsePrimaryUserManager mgr = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class, null, null);
        ParsePrimaryUser user = mgr.getCurrentUser();
        if (user == null) {
            owner.reportError(-10001, "ParsePrimaryUser is null");
            return;
        }
        if (owner.socket == null) {
            owner.reportError(-10000, "no connection");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("userObjectId", user.getObjectId());
            params.put("userModel", Build.MODEL);
            params.put("sessionToken", user.getSessionToken());
            JSONObject msg = new JSONObject();
            msg.put("method", "appLogin");
            msg.put("params", params);
            int msgId;
            // Locking on Endpoints.class makes the read and increment one step for all code that
            // locks the same monitor, so two concurrent requests cannot get the same id. A counter
            // of 0 yields id 1.
            synchronized (Endpoints.class) {
                msgId = Endpoints.counter + 1;
                Endpoints.counter = msgId;
            }
            msg.put("id", msgId);
            msg.toString();
            owner.socket.emit("appLogin", msg);
            // This puts msgId into pendingRequests with null camera ids and posts an API timeout
            // with code 1. If no reply removes the entry within HANDSHAKE_TIMEOUT, the handler
            // calls onConnectionLost.
            SocketManager.scheduleTimeout(owner, msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public AppLoginTask(SocketManager socketManager) {
        owner = socketManager;
    }
}
