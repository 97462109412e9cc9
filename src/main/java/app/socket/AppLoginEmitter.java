/*
 * Socket event listener for a live-query client, with behaviour chosen by kind. Kind 0 sends an
 * appLogin request over the client's socket, but only while the app process is at least STARTED,
 * so no login is emitted while the app is in the background. Any other kind only calls the
 * client's logTag. Any throwable, including checked JSON errors, leaves call unchanged through
 * rethrow.
 */
package app.socket;

import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.teltavio.lollipop.data.ParsePrimaryInstallation;
import com.teltavio.lollipop.data.ParsePrimaryUser;

import io.socket.emitter.Emitter;

import messaging.Endpoints;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class AppLoginEmitter implements Emitter.Listener {
    public final int kind;
    public final LiveQueryClient client;

    public AppLoginEmitter(LiveQueryClient liveQueryClient, int i) {
        this.kind = i;
        this.client = liveQueryClient;
    }

    @Override
    public final void call(Object[] objArr) {
        try {
            int incrementAndGet;
            switch (this.kind) {
                case 0:
                    LiveQueryClient liveQueryClient = this.client;
                    Intrinsics.checkNotNullParameter(liveQueryClient, "this$0");
                    liveQueryClient.logTag();
                    ProcessLifecycleOwner companion = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
                    Lifecycle.State state = companion.getLifecycle().getCurrentState();
                    // ProcessLifecycleOwner reports STARTED or RESUMED while an activity of the
                    // app is visible; the background state CREATED skips to the logging branch
                    // below.
                    if (state.isAtLeast(Lifecycle.State.STARTED)) {
                        JSONObject jSONObject = new JSONObject();
                        ParsePrimaryUser user = liveQueryClient.getConfig().getCurrentUser();
                        // org.json's put removes a key when its value is null, so with no current
                        // user the params lack userObjectId and sessionToken instead of holding
                        // null.
                        jSONObject.put("userObjectId", user != null ? user.getObjectId() : null);
                        ParsePrimaryUser sessionUser = liveQueryClient.getConfig().getCurrentUser();
                        jSONObject.put("sessionToken", sessionUser != null ? sessionUser.getSessionToken() : null);
                        jSONObject.put("loginType", "liveQuery");
                        jSONObject.put("userModel", Build.MODEL);
                        ParsePrimaryInstallation installation = liveQueryClient.getConfig().getInstallation();
                        jSONObject.put("installationId", installation != null ? installation.getInstallationId() : null);
                        JSONObject jSONObject2 = new JSONObject();
                        // The shared counter is bumped under a lock on Endpoints.class, so callers
                        // taking the same lock get distinct request ids; a counter at 4 yields id
                        // 5.
                        synchronized (Endpoints.class) {
                            incrementAndGet = ++Endpoints.counter;
                        }
                        jSONObject2.put("id", incrementAndGet);
                        jSONObject2.put("method", "appLogin");
                        jSONObject2.put("params", jSONObject);
                        // The emitted message has the form {id, method: appLogin, params:
                        // {userObjectId, sessionToken, loginType: liveQuery, userModel,
                        // installationId}}.
                        liveQueryClient.getSocket().emit("appLogin", jSONObject2);
                        liveQueryClient.logTag();
                        jSONObject2.toString();
                        return;
                    }
                    liveQueryClient.logTag();
                    state.toString();
                    return;
                default:
                    LiveQueryClient liveQueryClient2 = this.client;
                    Intrinsics.checkNotNullParameter(liveQueryClient2, "this$0");
                    liveQueryClient2.logTag();
                    return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Java lets this throw any Throwable because T is inferred as an unchecked type at the
        // call site; the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
