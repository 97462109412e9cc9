/*
 * Cancels the publisher's limit timer, then tells its listener that recording stopped.
 */
package rtmp.audio

class OnRtmpStoppedCoroutine(
    private val publisher: RtmpAudioPublisher
) {

    fun run() {
        publisher.timer?.cancel()
        publisher.listener?.onStop()
    }
}
