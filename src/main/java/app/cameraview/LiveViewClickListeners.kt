package app.cameraview

import android.view.View
import com.teltavio.lollipop.camerasettings.CameraSettingActivity

/**
 * Click handlers of the live view controls. The mode given at construction picks the button.
 */

/** 0: back button, 1: settings button. */
class ControlClickListener(private val fragment: LiveViewFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> fragment.listener.onBackPressed()
            else -> fragment.startActivity(CameraSettingActivity.createIntent(fragment.requireActivity(), fragment.viewModel.cameraId))
        }
    }
}

/** 0: play the stored records, 1: mute or unmute the camera, 2: fullscreen on or off. */
class PlaybackClickListener(private val fragment: LiveViewFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val viewModel = fragment.viewModel
        when (mode) {
            0 -> {
                viewModel.isPreviewPending = true
                fragment.startRecordingPlayback()
            }
            // The preference listener of the fragment then sets the volume and the icon.
            1 -> viewModel.preferences.toggleCameraMute(viewModel.cameraId)
            else -> viewModel.isLoadingRecords.value = viewModel.isLoadingRecords.value != true
        }
    }
}

/** 0: picture-in-picture, 1: rotate the screen, 2: push to talk. */
class ToolClickListener(private val fragment: LiveViewFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> fragment.listener.onEnterPictureInPicture()
            1 -> fragment.listener.onRotateScreen()
            else -> fragment.listener.onStartTalking()
        }
    }
}

/** 0: request a clip of the current time, 1: refresh the camera. */
class ActionClickListener(private val fragment: LiveViewFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> fragment.listener.onRequestClip()
            else -> fragment.listener.onRefreshRequested()
        }
    }
}
