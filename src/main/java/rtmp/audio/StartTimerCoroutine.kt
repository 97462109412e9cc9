/*
 * Replaces the publisher's recording limit with a fresh two-minute countdown that calls
 * publisher.stop() when it ends; the one-second ticks do nothing.
 */
package rtmp.audio

import android.os.CountDownTimer

class StartTimerCoroutine(
    private val publisher: RtmpAudioPublisher
) {

    fun run() {
        // Cancelling first keeps a single countdown alive, so each call resets the limit to a full
        // 120,000 ms.
        publisher.timer?.cancel()
        publisher.timer = RecordingLimitTimer(publisher).start()
    }

    class RecordingLimitTimer(
        private val publisher: RtmpAudioPublisher
    ) : CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {

        override fun onFinish() {
            publisher.stop()
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    companion object {
        /**
         * 2 × 60 × 1000 = 120,000 ms.
         */
        private const val MILLIS_IN_FUTURE: Long = 2 * 60 * 1000
        private const val COUNT_DOWN_INTERVAL: Long = 1000
    }
}
