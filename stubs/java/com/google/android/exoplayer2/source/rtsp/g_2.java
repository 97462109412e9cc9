// Stand-in for ExoPlayer's RTSP message channel under the shrunk name that the kept-out
// app.dispatch.ComposedActionRunnable imports; exoplayer-rtsp is not served here. Only the fields
// that file reads: the channel's closed flag and listener, and its sender's output stream.
package com.google.android.exoplayer2.source.rtsp;

import java.io.OutputStream;

public final class g_2 {
    public boolean s;
    public Object n;

    public static final class f_2 {
        public g_2 this$0;
        public OutputStream n;
    }
}
