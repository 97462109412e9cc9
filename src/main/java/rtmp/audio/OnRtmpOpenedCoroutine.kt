/*
 * Tells the publisher's listener, if one is set, that url opened.
 */
package rtmp.audio

class OnRtmpOpenedCoroutine(
    private val publisher: RtmpAudioPublisher,
    private val url: String
) {

    fun run() {
        publisher.listener?.onOpened(url)
    }
}
