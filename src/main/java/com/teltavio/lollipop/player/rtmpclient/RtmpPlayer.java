package com.teltavio.lollipop.player.rtmpclient;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.teltavio.lollipop.player.VideoPlayer;

/**
 * The player the older player screens build for their videos. In background play it turns the
 * video track off, so only the sound goes on while the screen is away.
 */
public class RtmpPlayer extends VideoPlayer {

    public RtmpPlayer(Context context) {
        super(context);
    }

    public void setBackgroundPlay(boolean backgroundPlay) {
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, backgroundPlay)
                .build());
    }
}
