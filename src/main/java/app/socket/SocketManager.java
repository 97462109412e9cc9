/*
 * Owns one Socket.IO connection to the messaging server. Connect, login and disconnect run as
 * tasks on a private looper executor, and results reach the app only through ConnectionCallback.
 * Sent requests are tracked in pendingRequests by message id, together with the camera ids they
 * target. A reply or a timeout message on the main-thread handler removes the entry, and whichever
 * comes second finds it gone and does nothing. reportError signals connection loss and queues a
 * DisconnectTask, whose delayed AUTO_DISCONNECT_MESSAGE later calls disconnect() to stop the
 * executor and set destroyed.
 */
package app.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.media.LooperExecutor;
import app.media.QuitLooperRunnable;
import messaging.CameraInfo;
import app.util.MiscUtils;

import io.socket.client.Socket;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocketManager {
    /**
     * These are the Message.what codes the handler tells apart; the auto-disconnect code shares
     * the watch-live timeout path by falling through into it.
     */
    static final int API_TIMEOUT_MESSAGE = 100;
    static final int AUTO_DISCONNECT_MESSAGE = 102;
    static final int WATCH_LIVE_TIMEOUT_MESSAGE = 103;
    static final int PUSH_TO_TALK_TIMEOUT_MESSAGE = 104;
    /**
     * Both delays are in milliseconds: a tracked request times out after 20 s, and teardown
     * follows 15 s after the socket is closed.
     */
    static final int HANDSHAKE_TIMEOUT = 20000;
    static final int SOCKET_DISCONNECT_TIMEOUT = 15000;

    /**
     * None of these methods takes arguments, so the app learns which kind of event happened but
     * not which camera or message it concerned.
     */
    public interface ConnectionCallback {
        void onCameraActive();

        void onCameraError();

        void onCameraInactive();

        void onCameraReplyOk();

        void onClipFailed();

        void onClipSaved();

        void onConnected();

        void onConnectionLost();

        void onDisconnected();

        void onDvrFailed();

        void onDvrStarted();

        void onLiveNote();

        void onMusicStarted();

        void onPushToTalkFailed();

        void onPushToTalkStarted();

        void onWatchLiveFailed();

        void onWatchLiveStarted();
    }

    /**
     * Runs connect, login and disconnect work on its own looper thread. The constructor starts it,
     * and disconnect() posts a QuitLooperRunnable to its handler.
     */
    public final LooperExecutor executor = new LooperExecutor();
    public final Object lock = new Object();
    public final ConnectionCallback callback;
    public Socket socket;
    /**
     * handleLoginReply reads this map, calling onCameraActive for each id mapped to a non-null
     * CameraInfo and onCameraInactive for the others.
     */
    public final HashMap<String, CameraInfo> cameras;
    /**
     * Each camera reply sets its cameras to true when status is 1 and false otherwise. Statuses -7
     * and -8 then remove the cameras from the map.
     */
    public final HashMap<String, Boolean> cameraOnline;
    /**
     * Maps each waiting request's message id to the camera ids it targeted, or null for appLogin.
     * Every access locks the map itself, because listener callbacks and the main-thread handler
     * both touch it.
     */
    public final HashMap<Integer, String[]> pendingRequests;
    public String name;
    // The X-SocketIO cookie of this connection, echoed back on each transport request.
    public String socket_id;
    /**
     * Set last in disconnect()'s teardown. Once it is true, ConnectTask and AppLoginTask report an
     * error instead of running.
     */
    public boolean destroyed = false;

    /**
     * Runs on the main looper, so every timeout branch and the callbacks it makes run on the UI
     * thread. Each branch first removes its message id from pendingRequests and returns if the id
     * is already gone; this is how a reply that arrived first cancels the timeout.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            Bundle b;
            int msgId;
            switch (message.what) {
                case PUSH_TO_TALK_TIMEOUT_MESSAGE:
                    b = message.getData();
                    msgId = b.getInt("messageID");
                    synchronized (pendingRequests) {
                        if (pendingRequests.containsKey(msgId)) {
                            pendingRequests.remove(msgId);
                        } else
                            return;
                    }
                    if (callback != null) {
                        MiscUtils.buildApiTimeoutResponse(String.valueOf(msgId), b.getString("cameraID"));
                        callback.onPushToTalkFailed();
                    }
                    break;
                case AUTO_DISCONNECT_MESSAGE:
                    // An auto-disconnect message has no data, so the fall-through reads messageID
                    // as 0. scheduleTimeout never registers that id, because it stores only
                    // positive ids.
                    disconnect();
                    // no break: continues into the live-view timeout case
                case WATCH_LIVE_TIMEOUT_MESSAGE:
                    b = message.getData();
                    msgId = b.getInt("messageID");
                    synchronized (pendingRequests) {
                        if (pendingRequests.containsKey(msgId)) {
                            pendingRequests.remove(msgId);
                        } else
                            return;
                    }
                    if (callback != null) {
                        MiscUtils.buildApiTimeoutResponse(String.valueOf(msgId), b.getString("cameraID"));
                        callback.onWatchLiveFailed();
                    }
                    break;
                // Code 1, as armed by scheduleTimeout for appLogin, reports onConnectionLost. The
                // camera request codes below report onCameraError only when exactly one camera id
                // was recorded.
                case API_TIMEOUT_MESSAGE:
                    b = message.getData();
                    int msgCode = b.getInt("apiCode");
                    String cameraIds[] = b.getStringArray("cameraIDs");
                    msgId = b.getInt("messageID");
                    synchronized (pendingRequests) {
                        if (pendingRequests.containsKey(msgId)) {
                            pendingRequests.remove(msgId);
                        } else
                            return;
                    }
                    switch (msgCode) {
                        case 1:
                            if (callback != null) {
                                callback.onConnectionLost();
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            // A request recorded with no camera ids or with several times out
                            // without a callback; only its pending entry is removed.
                            if (null != cameraIds && cameraIds.length == 1 && callback != null) {
                                final String camId = cameraIds[0];
                                final JSONObject event = new JSONObject();
                                final JSONObject result = new JSONObject();
                                final JSONObject params = new JSONObject();
                                try {
                                    result.put("status", -10000);
                                    result.put("message", "Api timeout");
                                    params.put("cameraObjectId", camId);
                                    event.put("id", msgId);
                                    event.put("result", result);
                                    // These codes match the method names handleMessageReply maps:
                                    // 10 is camSetting. Codes 11 and 14 have no branch here and
                                    // get an empty method name.
                                    if (msgCode == 3) {
                                        event.put("method", "cameraStatus");
                                    } else if (msgCode == 4) {
                                        event.put("method", "scanSensor");
                                    } else if (msgCode == 5) {
                                        event.put("method", "bindSensor");
                                    } else if (msgCode == 6) {
                                        event.put("method", "unbindSensor");
                                    } else if (msgCode == 10) {
                                        event.put("method", "camSetting");
                                    } else if (msgCode == 12) {
                                        event.put("method", "musicStatus");
                                    } else if(msgCode == 13) {
                                        event.put("method", "controlMusic");
                                    } else if(msgCode == 16) {
                                        event.put("method", "cameraStatusPolling");
                                    } else {
                                        event.put("method", "");
                                    }
                                    event.put("params", params);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.onCameraError();
                            }
                            break;
                        default:
                            break;
                    }
            }
        }
    };

    /**
     * The executor must be running before tasks are queued, so the constructor waits on
     * executor.lock until the looper thread has published executor.handler.
     */
    public SocketManager(String name, ConnectionCallback callback) {
        // start the executor's looper thread and wait until its handler is ready
        synchronized (executor) {
            if (!executor.ready) {
                executor.ready = true;
                executor.handler = null;
                executor.start();
                synchronized (executor.lock) {
                    // The loop checks again after every wakeup, so an early or spurious notify
                    // does not end the wait. An interrupt clears ready but the wait continues.
                    while (executor.handler == null) {
                        try {
                            executor.lock.wait();
                        } catch (InterruptedException e) {
                            executor.ready = false;
                        }
                    }
                }
            }
        }
        this.name = name;
        this.cameras = new HashMap<>();
        this.cameraOnline = new HashMap<>();
        this.pendingRequests = new HashMap<>();
        this.callback = callback;
    }

    /**
     * Attaches one listener per server event, each bound to socketManager, and must run before
     * socket.connect(). Calling it twice on one socket adds a second listener for each event. The
     * transport listener goes on the Manager returned by socket.io(), where transport events are
     * emitted.
     */
    public static void registerListeners(SocketManager socketManager, Socket socket) {
        socket.on("connect", new ConnectListener(socketManager));
        socket.on("disconnect", new DisconnectListener(socketManager));
        socket.on("error", new ErrorListener(socketManager));
        socket.on("connect_error", new ConnectErrorListener(socketManager));
        socket.on("connect_timeout", new ConnectTimeoutListener(socketManager));
        socket.io().on("transport", new TransportHeadersListener(socketManager));
        socket.on("messageReply", new DispatchReplyListener(socketManager));
        socket.on("watchLive", new WatchLiveReplyListener(socketManager));
        socket.on("watchDVR", new WatchDvrReplyListener(socketManager));
        socket.on("push2talk", new Push2talkReplyListener(socketManager));
        socket.on("musicReport", new MusicStatusReplyListener(socketManager));
        socket.on("heartbeat", new CameraStatusListener(socketManager));
        socket.on("clipVideo", new CheckClipListener(socketManager));
        socket.on("liveNoteReport", new LiveNoteReportListener(socketManager));
    }

    /**
     * Registers messgeId as pending with no camera ids and arms a timeout with code 1. Id 7, for
     * example, is stored as 7 → null; if no reply removes it within 20 s, the handler calls
     * onConnectionLost. For an id of 0 or below, the message is still posted but finds no entry
     * and does nothing.
     */
    public static void scheduleTimeout(SocketManager socketManager, int messgeId) {
        Message msg = socketManager.handler.obtainMessage(API_TIMEOUT_MESSAGE);
        Bundle b = new Bundle();
        b.putInt("apiCode", 1);
        b.putStringArray("cameraIDs", null);
        b.putInt("messageID", messgeId);
        msg.setData(b);
        synchronized (socketManager.pendingRequests) {
            if(messgeId > 0) {
                socketManager.pendingRequests.put(messgeId, null);
            }
        }
        socketManager.handler.sendMessageDelayed(msg, HANDSHAKE_TIMEOUT);
    }


    /**
     * Queues two tasks on the executor in this order. DisconnectTask closes the socket. The second
     * task cancels pending API and auto-disconnect messages, drops the socket reference, posts
     * QuitLooperRunnable to the executor's handler and sets destroyed.
     */
    public final void disconnect(){
        executor.execute(new DisconnectTask(this));
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                handler.removeMessages(API_TIMEOUT_MESSAGE);
                handler.removeMessages(AUTO_DISCONNECT_MESSAGE);
                socket = null;
                // ready is checked and cleared under the executor's monitor, so the quit runnable
                // is posted at most once, even if disconnect() runs twice.
                synchronized (executor) {
                    if (executor.ready) {
                        executor.ready = false;
                        executor.handler.post(new QuitLooperRunnable());
                    }
                }
                destroyed = true;
            }
        });
    }

    /**
     * Statuses -7 and -8 drop the given cameras from cameraOnline, and -6 counts as a lost login
     * and goes through reportError. Any other status changes nothing. For -7 and -8, camIds must
     * be non-null because the loop walks it.
     */
    public final void handleCameraError(int status, String[] camIds) {
        if (status == -8 || status == -7) {
            for (String camID : camIds) {
                this.cameraOnline.remove(camID);
            }
        } else if (status == -6) {
            reportError(-10000, "Server report not logged in");
        }
    }

    /**
     * Every error, whatever its code, has the same outcome: onConnectionLost, then a
     * DisconnectTask on the executor.
     */
    public final void reportError(int code, String msg) {
        if (callback != null) {
            callback.onConnectionLost();
        }
        executor.execute(new DisconnectTask(this));
    }

    /**
     * A login succeeds only when result.status is 1 and appSessionId is present. Any other status,
     * or a missing field that makes a getter throw, becomes error -10002, which disconnects. On
     * success each entry in cameras is reported active or inactive.
     */
    public final void handleLoginReply(JSONObject msg) {
        try {
            JSONObject result = msg.getJSONObject("result");
            int status = result.getInt("status");
            if (status != 1) {
                reportError(-10002, "status=" + status);
                return;
            }
            String appSessionId = result.getString("appSessionId");
            if (callback != null) {
                for (String id : cameras.keySet()) {
                    CameraInfo ci = cameras.get(id);
                    if (ci != null) {
                        callback.onCameraActive();
                    } else {
                        callback.onCameraInactive();
                    }
                }
            }
        } catch (JSONException e) {
            reportError(-10002, "Parse reply fail...");
            e.printStackTrace();
        }
    }

    /**
     * The reply's result.status decides the outcome. optInt gives 0 when status is missing, so
     * such a reply marks its cameras offline but still calls onCameraReplyOk. Status 1 marks them
     * online; status -7 marks them offline, calls onCameraError and then removes them. A missing
     * result calls onCameraError. camIds must be non-null.
     */
    public final void handleCameraReply(int apiType, String[] camIds, JSONObject msg) {
        try {
            final JSONObject result = msg.getJSONObject("result");
            final int ret = result.optInt("status");
            attachCameraId(msg, camIds);
            for (String camId : camIds) {
                this.cameraOnline.put(camId, ret == 1);
            }
            if (ret < 0) {
                if (callback != null) {
                    callback.onCameraError();
                }
                handleCameraError(ret, camIds);
            } else {
                if (callback != null) {
                    callback.onCameraReplyOk();
                }
            }
        } catch (JSONException e) {
            msg.toString();
            e.printStackTrace();
            if (callback != null) {
                callback.onCameraError();
            }
        }
    }

    /**
     * Writes the first camera id into msg.params.cameraObjectId, creating params if needed, and
     * returns the same msg after changing it in place. Null or empty camIds leave msg unchanged.
     */
    public final JSONObject attachCameraId(JSONObject msg, String[] camIds) {
        try {
            JSONObject params = msg.optJSONObject("params");
            if (params == null) {
                params = new JSONObject();
            }
            if (camIds != null && camIds.length > 0) {
                params.put("cameraObjectId", camIds[0]);
                msg.put("params", params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Claims the pending entry for the reply's id and then dispatches on the method name. A reply
     * whose id is not pending is dropped. Method names map to the codes the timeout handler uses,
     * for example "camSetting" → 10. Unlisted methods consume the entry with no callback. With no
     * callback set, nothing is parsed and the entry stays until its timeout.
     */
    public static void handleMessageReply(SocketManager socketManager, JSONObject msg) {
        msg.toString();
        if (socketManager.callback != null) {
            String method;
            int msgId;
            String cameraIds[];
            try {
                method = msg.getString("method");
                msgId = msg.getInt("id");
                synchronized (socketManager.pendingRequests) {
                    if(socketManager.pendingRequests.containsKey(msgId)) {
                        cameraIds = socketManager.pendingRequests.remove(msgId);
                    } else
                        return;
                }
                switch (method) {
                    case "appLogin":
                        socketManager.handleLoginReply(msg);
                        break;
                    case "cameraStatus":
                        socketManager.handleCameraReply(3, cameraIds, msg);
                        break;
                    case "scanSensor":
                        socketManager.handleCameraReply(4, cameraIds, msg);
                        break;
                    case "bindSensor":
                        socketManager.handleCameraReply(5, cameraIds, msg);
                        break;
                    case "unbindSensor":
                        socketManager.handleCameraReply(6, cameraIds, msg);
                        break;
                    case "camSetting":
                        socketManager.handleCameraReply(10, cameraIds, msg);
                        break;
                    case "bugReport":
                        socketManager.handleCameraReply(11, cameraIds, msg);
                        break;
                    case "musicStatus":
                        socketManager.handleCameraReply(12, cameraIds, msg);
                        break;
                    case "controlMusic":
                        socketManager.handleCameraReply(13, cameraIds, msg);
                        break;
                    case "updateFirmware":
                        socketManager.handleCameraReply(14, cameraIds, msg);
                        break;
                    case "pingServer":
                        socketManager.handleCameraReply(17, cameraIds, msg);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.toString();
            }
        }
    }

    public static void handleWatchLiveReply(SocketManager socketManager, JSONObject msg) {
        msg.toString();
        if (socketManager.callback != null) {
            // Passing null ids leaves msg unchanged.
            socketManager.attachCameraId(msg, null);
            boolean removed = false;
            String method;
            int msgId;
            String cameraIds[];
            try {
                method = msg.getString("method");
                msgId = msg.getInt("id");
                synchronized (socketManager.pendingRequests) {
                    if(socketManager.pendingRequests.containsKey(msgId)) {
                        cameraIds = socketManager.pendingRequests.remove(msgId);
                        // If parsing fails after the entry is claimed, the timeout can no longer
                        // find it. removed ensures onWatchLiveFailed is still reported in that
                        // case.
                        removed = true;
                    } else
                        return;
                }
                if ("watchLive".equals(method)) {
                    final JSONObject result = msg.getJSONObject("result");
                    final int ret = result.getInt("status");
                    if (ret < 0) {
                        socketManager.handleCameraError(ret, cameraIds);
                        socketManager.callback.onWatchLiveFailed();
                    } else {
                        socketManager.callback.onWatchLiveStarted();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.toString();
                if (removed) {
                    socketManager.callback.onWatchLiveFailed();
                }
            }
        }
    }

    /**
     * Follows the same claim-then-dispatch steps for watchDVR replies. It calls the callback
     * without a null check, so a callback must be set. A parse failure after the claim reports
     * nothing.
     */
    public static void handleWatchDvrReply(final SocketManager socketManager, JSONObject msg) {
        msg.toString();
        String method;
        int msgId;
        String cameraIds[];
        try {
            method = msg.getString("method");
            msgId = msg.getInt("id");
            synchronized (socketManager.pendingRequests) {
                if(socketManager.pendingRequests.containsKey(msgId)) {
                    cameraIds = socketManager.pendingRequests.remove(msgId);
                } else
                    return;
            }

            if ("watchDVR".equals(method)) {
                final JSONObject result = msg.getJSONObject("result");
                final int ret = result.getInt("status");
                if (ret < 0) {
                    socketManager.handleCameraError(ret, cameraIds);
                    socketManager.callback.onDvrFailed();
                } else {
                    socketManager.callback.onDvrStarted();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg.toString();
        }
    }

    /**
     * Follows the same steps for push2talk replies. A negative status updates cameraOnline and
     * calls onPushToTalkFailed. A parse failure after the claim reports nothing, because no
     * timeout entry remains.
     */
    public static void handlePushToTalkReply(SocketManager socketManager, JSONObject msg) {
        msg.toString();
        if (socketManager.callback != null) {
            String method;
            int msgId;
            String cameraIds[];
            try {
                method = msg.getString("method");
                msgId = msg.getInt("id");
                synchronized (socketManager.pendingRequests) {
                    if(socketManager.pendingRequests.containsKey(msgId)) {
                        cameraIds = socketManager.pendingRequests.remove(msgId);
                    } else
                        return;
                }
                if ("push2talk".equals(method)) {
                    final JSONObject result = msg.getJSONObject("result");
                    final int ret = result.getInt("status");
                    if (ret < 0) {
                        socketManager.handleCameraError(ret, cameraIds);
                        socketManager.callback.onPushToTalkFailed();
                    } else {
                        socketManager.callback.onPushToTalkStarted();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.toString();
            }
        }
    }

    /**
     * Musicstatus reports are not tied to a pending request and are handled whenever they arrive.
     * A negative status only updates cameraOnline through handleCameraError and makes no callback.
     */
    public static void handleMusicReport(SocketManager socketManager, JSONObject msg) {
        msg.toString();
        if (socketManager.callback != null) {
            try {
                final String method = msg.getString("method");
                if ("musicStatus".equals(method)) {
                    final JSONObject result = msg.getJSONObject("result");
                    final int ret = result.getInt("status");
                    final String camId = msg.getJSONObject("params").getString("cameraObjectId");
                    if (ret < 0) {
                        socketManager.handleCameraError(ret, new String[]{camId});
                    } else {
                        socketManager.callback.onMusicStarted();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.toString();
            }
        }
    }

    /**
     * Uses opt getters, so a malformed reply gives an empty method, id 0 or status 0 instead of
     * throwing; id 0 matches no entry scheduleTimeout registers. The pending entry is consumed
     * whatever the method is. Only a checkClip reply to a request with at least one recorded
     * camera id calls back: status 1 gives onClipSaved, and anything else, including a missing
     * result read as 0, gives onClipFailed.
     */
    public static void handleClipReply(final SocketManager socketManager, JSONObject msg) {
        String method;
        int msgId;
        String cameraIds[];
        String camId;
        int ret;
        msg.toString();
        method = msg.optString("method");
        msgId = msg.optInt("id");
        synchronized (socketManager.pendingRequests) {
            if(socketManager.pendingRequests.containsKey(msgId)) {
                cameraIds = socketManager.pendingRequests.remove(msgId);
            } else
                return;
        }
        if (null != cameraIds) {
            if (cameraIds.length != 0) {
                camId = cameraIds[0];
                final JSONObject result = msg.optJSONObject("result");
                ret = result != null ? result.optInt("status") : 0;
                if ("checkClip".equals(method) && socketManager.callback != null) { // 解析Camera回覆"checkClip"的狀況
                    if (ret == 1) {
                        socketManager.callback.onClipSaved();
                    } else {
                        socketManager.callback.onClipFailed();
                    }
                }
            }
        }

    }

}
