/*
 * Socket event listener for a live-query client whose two kinds behave the same way. Each checks
 * that the client is non-null and calls its logTag, ignoring the event arguments. Nothing else
 * happens on the event, so the kind value does not change the outcome.
 */
package app.socket;

import io.socket.emitter.Emitter;

import kotlin.jvm.internal.Intrinsics;

public final class ReconnectOnEvent implements Emitter.Listener {
    public final int kind;
    public final LiveQueryClient client;

    public ReconnectOnEvent(LiveQueryClient liveQueryClient, int i) {
        this.kind = i;
        this.client = liveQueryClient;
    }

    @Override
    public final void call(Object[] objArr) {
        switch (this.kind) {
            case 0:
                LiveQueryClient liveQueryClient = this.client;
                Intrinsics.checkNotNullParameter(liveQueryClient, "this$0");
                liveQueryClient.logTag();
                return;
            default:
                LiveQueryClient liveQueryClient2 = this.client;
                Intrinsics.checkNotNullParameter(liveQueryClient2, "this$0");
                liveQueryClient2.logTag();
                return;
        }
    }
}
