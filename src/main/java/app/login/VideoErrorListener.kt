package app.login

import android.media.MediaPlayer
import com.teltavio.lollipop.ui.fragment.startpage.FirstFragment

/**
 * Playback errors of the start page's background video: the video is stopped and the error is
 * consumed, so no system error dialog covers the start page.
 */
internal class VideoErrorListener(private val fragment: FirstFragment) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        fragment.binding?.videoView?.stopPlayback()
        return true
    }
}
