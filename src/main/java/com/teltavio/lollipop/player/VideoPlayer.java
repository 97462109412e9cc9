/*
 * Wraps an ExoPlayer whose internal playback runs on a thread shared across instances. Its
 * DefaultLoadControl is kept so the bytes it has allocated can be read. Callers set the path and
 * listener, then prepare, attach a surface and start. ExoPlayer events come back through this
 * class as a Player.Listener and are turned into the screens' state numbers before they reach the
 * listener. A MediaPlayerControl adapter lets an Android MediaController drive the same player.
 */
package com.teltavio.lollipop.player;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Plays one video url over ExoPlayer for the older player screens. It reports to a PlayerListener
 * in their state numbers (1 idle, 2 preparing, 3 buffering, 4 prepared, 7 stopped) and gives their
 * media controller a MediaPlayerControl.
 */
public class VideoPlayer implements Player.Listener {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_PREPARED = 4;
    public static final int STATE_STOPPED = 7;

    /**
     * Receives the player's state changes, errors and video sizes on the thread that built it.
     */
    public interface PlayerListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Playback thread shared by one player after another. release(true) ends it, and the next
     * player starts a new one.
     */
    private static HandlerThread playbackThread;

    protected final ExoPlayer player;
    /**
     * Each player has its own load control, and getCacheSize reads its allocator.
     */
    private final DefaultLoadControl loadControl = new DefaultLoadControl();
    private PlayerListener listener;
    private String videoPath;
    /**
     * Set on the first ready state and never cleared, so after a later prepare on the same
     * instance, buffering reports 3 rather than 2.
     */
    private boolean prepared = false;

    public VideoPlayer(Context context) {
        // The first player, or the first after release(true), starts the thread at audio priority.
        // Later players reuse its looper.
        if (playbackThread == null) {
            playbackThread = new HandlerThread("VideoPlayer", Process.THREAD_PRIORITY_AUDIO);
            playbackThread.start();
        }
        // setPlaybackLooper puts ExoPlayer's internal playback work on the shared thread instead
        // of a thread of its own.
        player = new ExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .setPlaybackLooper(playbackThread.getLooper())
                .build();
        // Events reach the listener without a null check, so call setListener before prepare.
        player.addListener(this);
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void prepare() {
        // videoPath must be set before this call, since it is turned into the media item here.
        player.setMediaItem(MediaItem.fromUri(videoPath));
        player.prepare();
    }

    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void start() {
        player.play();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setMuted(boolean muted) {
        // Sets this player's own volume: 0 silences it and 1 is full, and the device volume is
        // left alone.
        player.setVolume(muted ? 0f : 1f);
    }

    /**
     * Milliseconds of media loaded ahead of the playback position.
     */
    public long getBufferedMs() {
        return player.getTotalBufferedDuration();
    }

    /**
     * Bytes the player holds for loaded media.
     */
    public long getCacheSize() {
        return loadControl.getAllocator().getTotalBytesAllocated();
    }

    /**
     * Releases the player; stopThread also ends the shared playback thread.
     */
    public void release(boolean stopThread) {
        // A released ExoPlayer cannot be used again, so play again with a new VideoPlayer.
        player.release();
        if (stopThread && playbackThread != null) {
            // quitSafely lets messages already queued run before the looper stops. Nulling the
            // field makes the next constructor start a fresh thread.
            playbackThread.quitSafely();
            playbackThread = null;
        }
    }

    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        // Each call returns a new adapter, and every adapter drives the same player.
        return new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                player.play();
            }

            @Override
            public void pause() {
                player.pause();
            }

            @Override
            public int getDuration() {
                // C.TIME_UNSET, before the duration is known, is reported as 0. The int cast only
                // holds up to Integer.MAX_VALUE ms, about 24.8 days.
                long duration = player.getDuration();
                return duration == C.TIME_UNSET ? 0 : (int) duration;
            }

            @Override
            public int getCurrentPosition() {
                return (int) player.getCurrentPosition();
            }

            @Override
            public void seekTo(int positionMs) {
                player.seekTo(positionMs);
            }

            @Override
            public boolean isPlaying() {
                return player.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                // ExoPlayer gives this as 0 to 100.
                return player.getBufferedPercentage();
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return player.isCurrentMediaItemSeekable();
            }

            @Override
            public boolean canSeekForward() {
                return player.isCurrentMediaItemSeekable();
            }

            @Override
            public int getAudioSessionId() {
                return player.getAudioSessionId();
            }
        };
    }

    /**
     * Buffering before the first ready state counts as preparing; later buffering as buffering.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        int state;
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                // Example trace: after prepare, buffering gives 2, ready gives 4 and sets
                // prepared, later buffering gives 3, ended gives 7, and idle gives 1.
                state = prepared ? STATE_BUFFERING : STATE_PREPARING;
                break;
            case Player.STATE_READY:
                prepared = true;
                state = STATE_PREPARED;
                break;
            case Player.STATE_ENDED:
                state = STATE_STOPPED;
                break;
            default:
                state = STATE_IDLE;
                break;
        }
        // playWhenReady is read when the event arrives, so it reflects the latest
        // setPlayWhenReady, start or pause.
        listener.onStateChanged(player.getPlayWhenReady(), state);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        listener.onError(error);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        listener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees,
                videoSize.pixelWidthHeightRatio);
    }
}
