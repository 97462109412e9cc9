/*
 * Restarts the player each time playback completes, so the welcome video loops.
 */
package com.teltavio.lollipop.login

import android.media.MediaPlayer

internal object WelcomeVideoCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        mediaPlayer.start()
    }
}
