/*
 * Carries a session cookie across the HTTP requests of an engine.io transport. When a transport
 * event fires, two listeners are attached to that transport. Responses may supply the X-SocketIO
 * cookie, which is stored in SocketManager.socket_id, and later requests send it back in the
 * Cookie header. Request headers carry the id only after some response has set it.
 */
package app.socket;

import android.text.TextUtils;

import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TransportHeadersListener implements Emitter.Listener {
    public final SocketManager client;

    public TransportHeadersListener(SocketManager socketManager) {
        this.client = socketManager;
    }

    @Override
    public final void call(Object... objArr) {
        ((Transport) objArr[0]).on("requestHeaders", new Emitter.Listener() {
            @Override
            public void call(Object... objArr) {
            	SocketManager socketManager = TransportHeadersListener.this.client;
                Map map = (Map) objArr[0];
                if (map != null) {
                    List arrayList = new ArrayList();
                    if (!TextUtils.isEmpty(socketManager.socket_id)) {
                        arrayList.add(new StringBuilder("X-SocketIO=").append(socketManager.socket_id).toString());
                        // The Cookie entry is replaced with a one-item list, so any cookie already
                        // in this request's map is dropped.
                        map.put("Cookie", arrayList);
                    }
                }
            }
        }).on("responseHeaders", new Emitter.Listener() {
            @Override
            public void call(Object... objArr) {
            	SocketManager client = TransportHeadersListener.this.client;
                Map map = (Map) objArr[0];
                if (map != null) {
                    synchronized (map) {
                        // Only the first captured id is kept, since later Set-Cookie headers are
                        // skipped once socket_id is non-empty. For X-SocketIO=s1; Path=/, the part
                        // before the first ; is X-SocketIO=s1, so the stored id is s1.
                        if (TextUtils.isEmpty(client.socket_id)) {
                            List<String> list = (List) map.get("Set-Cookie");
                            if (list != null) {
                                for (String cookie : list) {
                                    if (cookie.contains("X-SocketIO=")) {
                                        client.socket_id = cookie.split(";")[0].replace("X-SocketIO=", "");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
