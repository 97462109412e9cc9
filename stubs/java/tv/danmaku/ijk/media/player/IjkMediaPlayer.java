// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java, native FFmpeg player), which
// no registry here serves. It holds the data source, options, surface and volume the code sets; it decodes
// and draws nothing. prepareAsync reports prepared on the main thread, and the decode/cache statistics
// stay at 0, so the caller's own stall checks decide what happens next.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Object> options = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private String dataSource;
    private Surface surface;
    private float leftVolume = 1f, rightVolume = 1f;
    private boolean released;
    private boolean playing;

    public void setOnPreparedListener(OnPreparedListener listener) { onPreparedListener = listener; }
    public void setOnCompletionListener(OnCompletionListener listener) { onCompletionListener = listener; }
    public void setOnErrorListener(OnErrorListener listener) { onErrorListener = listener; }

    public void setOption(int category, String name, long value) { options.put(category + ":" + name, value); }
    public void setOption(int category, String name, String value) { options.put(category + ":" + name, value); }

    public void setDataSource(String path) { dataSource = path; }
    public String getDataSource() { return dataSource; }

    @Override
    public void setSurface(Surface surface) { this.surface = surface; }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public void prepareAsync() {
        handler.post(() -> {
            if (released) return;
            playing = true; // the app sets start-on-prepared
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
    }

    public float getVideoDecodeFramesPerSecond() { return 0f; }
    public long getAudioCachedDuration() { return 0L; }
    public long getVideoCachedDuration() { return 0L; }

    public void setLogEnabled(boolean enable) {}
    public boolean isPlaying() { return playing; }

    public void stop() { playing = false; }

    public void reset() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        playing = false;
        released = true;
        handler.removeCallbacksAndMessages(null);
        surface = null;
    }
}
