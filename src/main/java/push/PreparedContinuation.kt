/*
 * Resumes a suspended coroutine with true once the MediaPlayer reports it is prepared.
 */
package push

import android.media.MediaPlayer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class PreparedContinuation(val continuation: Continuation<Boolean>) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        continuation.resume(true)
    }
}
