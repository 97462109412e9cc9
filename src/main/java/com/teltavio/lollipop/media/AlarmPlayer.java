package com.teltavio.lollipop.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The one player of the audio-mode alarm sound: plays a sound on the given audio stream, over and
 * over, until it is stopped. A released player takes a new source with setDataSource.
 */
public class AlarmPlayer {

    private static AlarmPlayer instance;

    private MediaPlayer mediaPlayer;

    private AlarmPlayer() {
    }

    public static synchronized AlarmPlayer getInstance() {
        if (instance == null) {
            instance = new AlarmPlayer();
        }
        return instance;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Loads the sound for the stream (an AudioManager.STREAM_* value), in place of any sound loaded
     * before, and prepares it to start at once.
     */
    public void setDataSource(Context context, Uri sourceUri, int streamType) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.setDataSource(context, sourceUri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            // A source that can't be read leaves no sound loaded, so start plays nothing.
            release();
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void stop() {
        if (isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
