package player

import android.media.MediaPlayer

/**
 * Starts the player it was made for as soon as that player has prepared its source.
 */
class PreparedListener(private val player: MediaPlayer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        player.start()
    }
}
