package com.teltavio.lollipop.audiomode

import androidx.lifecycle.Lifecycle

/**
 * The older audio-monitor session handed to AudioService: the audio-mode screen opened for one
 * camera. exit closes that screen; the controller tells whether it is in front.
 */
class AudioMode(private val activity: AudioModeActivity) {

    /** The monitored camera, the one the screen was opened for. */
    val cameraUid: String?
        get() = activity.intent.getStringExtra(AudioModeActivity.CAMERA_UID_EXTRA)

    val controller = Controller(activity.lifecycle)

    /** Ends audio mode by closing its screen. */
    fun exit() = activity.finish()

    /** Follows the audio-mode screen's lifecycle. */
    class Controller(private val lifecycle: Lifecycle) {

        /** True while the screen is resumed, in front of the user. */
        val isActive: Boolean
            get() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }
}
