/*
 * Captures audio, encodes it to AAC with MediaCodec and publishes each encoded frame to an RTMP
 * server through an RTMPMuxer, optionally also writing the frames to a file in Downloads. start
 * opens the muxer, prepares the encoder, then launches two coroutines: a recording loop under
 * RecordState and a publishing loop under AudioPublisher. They meet in a one-slot handoff:
 * enqueueData fills pendingData and sets inputPending, and the publishing loop feeds that frame to
 * queueAndDrain. stop cancels both jobs; the publishing loop's finally block then releases the
 * encoder and clears the muxer, so start can run again.
 */
package rtmp.audio

import android.content.Context
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.CountDownTimer
import android.os.Environment
import android.os.Process
import app.manager.CoroutineManager
import app.media.AppUtils
import org.koin.java.KoinJavaComponent
import app.util2.AtomicReferenceProperty
import com.teltavio.lollipop.player.rtmpclient.RTMPMuxer
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class RtmpAudioPublisher constructor(context: Context) {
    val scope = CoroutineManager.scopeFor(this)
    private val recordState = RecordState()
    val encoder = AudioPublisher()
    /**
     * Read once at construction; when the preference is absent it is false, so no file is opened
     * or written.
     */
    private val recordToFile =
        with(KoinJavaComponent.getKoin()) {
            if (AppUtils.hasPreference(context, "DeveloperUtils.push_record_with_file")) AppUtils.getBooleanPref(
                context, "DeveloperUtils.push_record_with_file"
            ) else false
        }
    private val recordAacWithHeader =
        with(KoinJavaComponent.getKoin()) {
            if (AppUtils.hasPreference(context, "DeveloperUtils.record_aac_with_header")) AppUtils.getBooleanPref(
                context, "DeveloperUtils.record_aac_with_header"
            ) else false
        }
    /**
     * Every read and write of rtmpMuxer goes through this holder, and start treats a non-null
     * muxer as a session already in progress.
     */
    private val muxerHolder = AtomicReferenceProperty<RTMPMuxer?>(null)
    private var rtmpMuxer: RTMPMuxer? by muxerHolder
    private var url = ""
    var timer: CountDownTimer? = null
    /**
     * Posts the error to the listener on the main dispatcher; with no listener set, nothing
     * happens.
     */
    fun onRtmpFailed(e: Exception) {
        scope.launch(Dispatchers.Main) {
            listener?.onError(e)
        }
    }

    /**
     * Steps run in a fixed order: open the muxer, prepare the encoder, then launch the recording
     * and publishing loops and the timer. An early failure undoes what was opened before it and
     * reports through onRtmpFailed.
     */
    fun start(url: String) {
        synchronized(this) {
            // A second call while either loop is active, or while a muxer still exists, returns
            // without doing anything.
            if (encoder.running) {
                return
            }
            if (recordState.running) {
                return
            }
            if (rtmpMuxer != null) {
                return
            }
            this.url = url
            synchronized(this) {
                rtmpMuxer = RTMPMuxer()
            }
            if (this.url.isEmpty())
                this.url = com.teltavio.lollipop.config.AppConfig.url("rtmp://203.0.113.10:1935/live/${System.currentTimeMillis()}")
            rtmpMuxer?.let { rm ->
                if (rm.open(this.url) <= 0) {
                    synchronized(this) {
                        rtmpMuxer = null
                    }
                    onRtmpFailed(Exception("rtmpMuxer open url failed"))
                    return
                }
                val openedUrl = this.url
                scope.launch(Dispatchers.Main) {
                    OnRtmpOpenedCoroutine(this@RtmpAudioPublisher, openedUrl).run()
                }
                // By this point the muxer is open, so a failed prepare must close it and clear the
                // field, or later starts would return early at the null check.
                if (!encoder.prepare()) {
                    rm.close()
                    rtmpMuxer = null
                    onRtmpFailed(Exception("audioPublisher initialization failed"))
                    return
                }
                with(recordState) {
                    // The size is capped so each captured chunk is at most 2048 bytes; for
                    // example, a reported minimum of 4096 becomes 2048.
                    var bufferSize = AudioRecord.getMinBufferSize(8000, 16, 2)
                    if (bufferSize > 2048) {
                        bufferSize = 2048
                    }
                    this.bufferSize = bufferSize
                    startTimeUs = 0L
                    job?.cancel()
                    job =
                        this@with.scope.launch { AudioRecordLoop(this@with, this@RtmpAudioPublisher).run() }
                }
                with(encoder) {
                    // Sizes the first pending frame to the capture buffer; enqueueData replaces it
                    // with a copy of each frame it accepts.
                    pendingData = ByteArray(recordState.bufferSize)
                    job?.cancel()
                    job =
                        this@with.scope.launch {
                            try {
                                // Raises the priority of whichever thread runs this coroutine, so
                                // it should stay the first step of the loop.
                                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
                                while (true) {
                                    // inputPending is cleared only after queueAndDrain returns
                                    // normally. If no input buffer was free, the same frame stays
                                    // pending and is tried again after yield.
                                    if (inputPending.get()) {
                                        try {
                                            queueAndDrain(pendingData)
                                            inputPending.set(false)
                                        } catch (e: IgnorableException) {
                                            yield()
                                        }
                                    } else {
                                        yield()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // Cancellation, as caused by stop, reports onRtmpStopped and
                                // rethrows, so only other failures reach onRtmpFailed.
                                if (e is CancellationException) this@RtmpAudioPublisher.scope.launch(Dispatchers.Main) {
                                    OnRtmpStoppedCoroutine(this@RtmpAudioPublisher).run()
                                }.also { throw e }
                                onRtmpFailed(
                                    Exception(
                                        "audioPublisher stop unexpectedly", e
                                    )
                                )
                            } finally {
                                // Runs on both cancellation and failure. The file is flushed and
                                // closed first, then the encoder is released, and finally the
                                // muxer is closed and set to null so a later start is accepted.
                                fileStream?.let {
                                    if (recordToFile) {
                                        try {
                                            it.flush()
                                            it.close()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                release()
                                rtmpMuxer?.let { it.close() }
                                rtmpMuxer = null
                            }
                        }
                }
                rm.let { scope.launch(Dispatchers.Main) { StartTimerCoroutine(this@RtmpAudioPublisher).run() } }
            }

        }
    }

    /**
     * Cancelling the publishing job is what triggers the cleanup in its finally block; stop itself
     * releases nothing directly.
     */
    fun stop() {
        with(encoder) {
            job?.cancel()
            job = null
        }
        with(recordState) {
            job?.cancel()
            job = null
        }
    }

    var listener: Listener? = null

    interface Listener {
        fun onOpened(url: String)
        fun onStop()
        fun onError(ex: Exception)
    }

    inner class RecordState {
        var bufferSize = 0
        var job: Job? = null
        var startTimeUs = 0L
        val scope = CoroutineManager.singleThreadScopeFor(this)

        /**
         * True only while a job exists that is active and not cancelled; a finished or
         * never-started job reads as not running.
         */
        val running: Boolean
            get() {
                val async = job
                async?.isActive
                async?.isCancelled
                return if (async == null) false else async.isActive && !async.isCancelled
            }
    }


    inner class AudioPublisher {
        lateinit var mediaEncoder: MediaCodec
        lateinit var mediaBufferInfo: MediaCodec.BufferInfo
        val scope = CoroutineManager.singleThreadScopeFor(this)
        var job: Job? = null


        val inputPending = AtomicBoolean(false)
        var pendingData = ByteArray(0)
        /**
         * Passed to writeAudio for each frame. The first frame is written at 0, and each later
         * frame advances it by the step computed after the write.
         */
        var timestampUs = 0

        var firstFrame = true
        var fileStream: BufferedOutputStream? = null

        val running: Boolean
            get() {
                val async = job
                async?.isActive
                async?.isCancelled
                return if (async == null) false else async.isActive && !async.isCancelled
            }

        /**
         * Queues one input frame, then drains every output frame that is ready. An
         * IgnorableException from dequeueOutput restarts the drain, a LoopBreakException ends it,
         * and any other exception propagates to the publishing loop.
         */
        fun queueAndDrain(buffer: ByteArray) {
            val index = mediaEncoder.dequeueInputBuffer(TIMEOUT_US)

            // This is thrown outside the retry loop below, so it is not retried here; the
            // publishing coroutine catches it and retries the same frame.
            if (index < 0) throw IgnorableException("InputBuffer Index < 0")

            val inputBuffer: ByteBuffer = mediaEncoder.getInputBuffer(index)
                ?: throw RuntimeException("InputBuffer is null")
            // The copy is truncated to whatever room the input buffer has, so bytes beyond that
            // are not encoded.
            val size = min(buffer.size, inputBuffer.remaining())
            inputBuffer.put(buffer, 0, size)

            // The presentation time is wall-clock microseconds minus startTimeUs; with the zero
            // start sets, it is the absolute time in microseconds.
            mediaEncoder.queueInputBuffer(
                index,
                0,
                size,
                System.currentTimeMillis() * 1000 - recordState.startTimeUs,
                0
            )

            while (true) {
                try {
                    while (true) {
                        val (outputIndex, outputBuffer) = dequeueOutput()
                        // The window is narrowed to the valid bytes reported in mediaBufferInfo so
                        // that remaining() equals the frame size.
                        outputBuffer.position(mediaBufferInfo.offset)
                        outputBuffer.limit(mediaBufferInfo.offset + mediaBufferInfo.size)
                        var bufferSize: Int
                        // With the header enabled, bufferSize includes its 7 bytes. That total
                        // goes into the header's length fields, the muxer write and the timestamp
                        // step.
                        bufferSize = if (recordAacWithHeader) outputBuffer.remaining() + 7
                        else outputBuffer.remaining()
                        val buf = ByteArray(bufferSize)
                        // add adts
                        if (recordAacWithHeader) {
                            buf[0] = 0xFF.toByte()
                            buf[1] = 0xF9.toByte()
                            buf[2] = (0x40 or (0x0B shl 2) or (0x01 shr 2)).toByte()
                            buf[3] = ((0x01 shl 6) + (bufferSize shr 11)).toByte()
                            buf[4] = ((bufferSize and 0x07F8) shr 3).toByte()
                            buf[5] = (((bufferSize and 0x07) shl 5) + 0x1F).toByte()
                            buf[6] = 0xFC.toByte()

                            outputBuffer.get(buf, 7, outputBuffer.remaining())
                        } else {
                            outputBuffer.get(buf)
                        }
                        // The position is restored after the bulk get consumed the buffer, before
                        // the buffer is handed back to the codec.
                        outputBuffer.position(mediaBufferInfo.offset)
                        fileStream?.let {
                            try {
                                if (recordToFile)
                                    it.write(buf)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        rtmpMuxer?.writeAudio(
                            buf,
                            0,
                            bufferSize,
                            timestampUs
                        )
                        // advance by the frame's duration in ms, taken from its size in bytes and the bitrate
                        if (!firstFrame) {
                            // Integer arithmetic: a 384-byte frame gives 384 * 1000 * 8 / 24576 =
                            // 125.
                            timestampUs += bufferSize * 1000/*s->ms*/ * 8/*byte->bit*/ / DEFAULT_BITRATE /*bitrate*/.toInt()
                        }
                        firstFrame = false
                        mediaEncoder.releaseOutputBuffer(outputIndex, false)
                    }
                } catch (e: Exception) {
                    if (e is IgnorableException)
                        continue
                    else
                        if (e is LoopBreakException) break
                    else
                        throw e
                }

            }
        }

        fun release() {
            mediaEncoder.flush()
            mediaEncoder.stop()
            mediaEncoder.release()
        }

        /**
         * Buffer-change and format-change signals, along with any other negative index, are
         * skipped by the drain loop. A timeout ends draining until the next input frame arrives.
         */
        private fun dequeueOutput(): Pair<Int, ByteBuffer> {
            return when (
                val index =
                    mediaEncoder.dequeueOutputBuffer(mediaBufferInfo, TIMEOUT_US)
            ) {
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> throw IgnorableException("Output buffers has benn changed.")
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> throw IgnorableException("Output format has benn changed.")
                MediaCodec.INFO_TRY_AGAIN_LATER -> throw LoopBreakException("Dequeue OutputBuffer timeout.")
                else -> if (index >= 0) Pair(
                    index,
                    mediaEncoder.getOutputBuffer(index)
                        ?: throw RuntimeException("OutputBuffer is null")
                ) else throw IgnorableException("Dequeue OutputBuffer Failed.")
            }
        }

        /**
         * Configures mono AAC LC at SAMPLE_RATE and DEFAULT_BITRATE, then resets the per-session
         * state so the instance can be reused after a stop. Only IOException is caught around
         * configuration. A file failure releases the already started encoder before returning
         * false.
         */
        fun prepare(): Boolean {
            try {
                val aac =
                    MediaFormat.createAudioFormat(
                        MediaFormat.MIMETYPE_AUDIO_AAC,
                        SAMPLE_RATE,
                        1
                    )
                aac.setInteger(
                    MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC
                )
                aac.setInteger(MediaFormat.KEY_BIT_RATE, DEFAULT_BITRATE.toInt())
                aac.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE)
                mediaEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
                mediaEncoder.configure(aac, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            mediaEncoder.start()
            mediaBufferInfo = MediaCodec.BufferInfo()

            inputPending.set(false)
            pendingData = ByteArray(0)

            timestampUs = 0

            firstFrame = true

            val downloadFolder: File =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            try {

                // The file name uses the current time in seconds, so two starts within the same
                // second pick the same name.
                val filename = System.currentTimeMillis() / 1000
                if (recordToFile) {
                    val targetFile = File(downloadFolder, "audio_record$filename.aac")
                    if (!targetFile.exists()) targetFile.createNewFile()
                    fileStream = BufferedOutputStream(FileOutputStream(targetFile))
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                release()
                return false
            } catch (e: IOException) {
                e.printStackTrace()
                release()
                return false
            }

            return true
        }

        fun enqueueData(data: ByteArray) {
            if (!inputPending.get()) {
                // Data arriving while a frame is still pending is dropped. The frame takes the
                // data's own size, so a short read carries no stale bytes.
                pendingData = data.copyOf()
                inputPending.set(true)
            }
        }

    }

    /**
     * Thrown by the drain helpers to mean: skip this result and try again.
     */
    private class IgnorableException(message: String) :
        Exception("Get exception but ignore it, original message: $message")

    /**
     * Thrown by dequeueOutput when no output is ready within TIMEOUT_US; it ends the drain loop
     * normally.
     */
    private class LoopBreakException(message: String) :
        Exception("Get exception but ignore it and break loop, original message: $message")

    companion object {
        private const val SAMPLE_RATE = 8000
        private const val DEFAULT_BITRATE = 24576
        private const val MAX_INPUT_SIZE = 2000
        /**
         * Each wait for an input or output buffer lasts at most 1000 microseconds, which is one
         * millisecond.
         */
        private const val TIMEOUT_US = 1000L
    }

}
