package com.teltavio.lollipop.controller

import com.teltavio.lollipop.json.MusicStatus

/**
 * Music control of one camera as the music panel drives it: commands sent to the camera, and the
 * status, remaining time and errors it reports back to the registered listeners.
 */
interface MusicController {
    /**
     * Last status the camera reported, or null before the first one.
     */
    val musicStatus: MusicStatus?

    fun addListener(listener: MusicControllerListener)

    fun removeListener(listener: MusicControllerListener)

    /**
     * Plays when true, pauses when false.
     */
    fun setPlaying(playing: Boolean)

    /**
     * Switches to repeatMode (0 off, 1 one, 2 all); originValue is the mode it replaces.
     */
    fun setRepeatMode(repeatMode: Int, originValue: Int)

    /**
     * Sets the volume; originVolume is the volume it replaces.
     */
    fun setVolume(volume: Int, originVolume: Int)

    /**
     * Moves the sleep timer on to its next length.
     */
    fun changeTimer()

    interface MusicControllerListener {
        fun onCommandSuccess(success: ControllerError?)

        fun onStatusChanged(musicStatus: MusicStatus)

        fun onRemainTimeChanged(remainTimeInMilliSecond: Int)

        fun onControllerError(error: ControllerError?)

        fun onConnectFail()
    }

    /**
     * The error code a camera answered a command with.
     */
    class ControllerError(val errorCode: Int)
}
