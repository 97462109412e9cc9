package com.teltavio.lollipop.player.publisher

import android.content.Context
import rtmp.audio.RtmpAudioPublisher

/**
 * Publishes the microphone to an RTMP url for AudioPublisherService, through the app's
 * RtmpAudioPublisher, and reports opened, stopped and failed to the listener.
 */
class RtmpPublisher(context: Context, private val listener: Listener) {

    interface Listener {
        fun onRtmpOpened(url: String)
        fun onRtmpStopped()
        fun onRtmpFailed()
    }

    private val publisher = RtmpAudioPublisher(context).apply {
        this.listener = object : RtmpAudioPublisher.Listener {
            override fun onOpened(url: String) = this@RtmpPublisher.listener.onRtmpOpened(url)
            override fun onStop() = this@RtmpPublisher.listener.onRtmpStopped()
            override fun onError(ex: Exception) = this@RtmpPublisher.listener.onRtmpFailed()
        }
    }

    fun publish(url: String) = publisher.start(url)

    fun stop() = publisher.stop()
}
