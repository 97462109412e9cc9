/*
 * Captures microphone audio and feeds it to the publisher's encoder until the coroutine is
 * cancelled. run() opens an 8000 Hz mono 16-bit recorder with the buffer size from recordState,
 * stamps the start time, then loops read-then-enqueue. Cancellation launches the stopped callbacks
 * on the main thread and is rethrown, any other exception goes to onRtmpFailed, and the recorder
 * is released in every case.
 */
package rtmp.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Process
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import java.util.concurrent.CancellationException

class AudioRecordLoop(
    private val recordState: RtmpAudioPublisher.RecordState,
    private val publisher: RtmpAudioPublisher
) {

    suspend fun run() {
        var audioRecord: AudioRecord? = null
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                recordState.bufferSize
            )
            // If the recorder fails to initialize, the loop never starts and run() returns
            // normally after the release.
            if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording()
                val audioBuffer = ByteArray(recordState.bufferSize)
                recordState.startTimeUs = System.currentTimeMillis() * 1000
                // Yielding before every read lets cancellation end the loop
                while (true) {
                    yield()
                    val readSize = audioRecord.read(audioBuffer, 0, recordState.bufferSize)
                    // A short read is copied to its exact length so the encoder gets only filled
                    // bytes, while a full read passes the buffer itself.
                    if (readSize > 0) {
                        publisher.encoder.enqueueData(
                            if (readSize == audioBuffer.size) audioBuffer else audioBuffer.copyOf(readSize)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The coroutine cancellation thrown by yield() is this same exception type, so a
            // cancelled loop lands here.
            if (e is CancellationException) {
                publisher.scope.launch(Dispatchers.Main) {
                    OnRtmpStoppedCoroutine(publisher).run()
                }
                throw e
            }
            publisher.onRtmpFailed(
                Exception("audioRecorder stop unexpectedly", e)
            )
        } finally {
            audioRecord?.release()
        }
    }
}
