/*
 * Logs each media error's what and extra values, tagged with the StartPageActivity class name, and
 * returns true to mark the error handled.
 */
package com.teltavio.lollipop.login

import android.media.MediaPlayer
import android.util.Log
import com.teltavio.lollipop.ui.activity.StartPageActivity

internal object WelcomeVideoErrorListener : MediaPlayer.OnErrorListener {

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        Log.w(StartPageActivity::class.java.simpleName, "WelcomeVideoView onError: $what $extra")
        return true
    }
}
