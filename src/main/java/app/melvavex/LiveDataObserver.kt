/*
 * Routes LiveData emissions to camera settings, photo, widget and sleep video screens, picking the
 * branch by the order number fixed at construction. The stored fragment and the data are cast per
 * branch, so each order must be paired with the right screen and LiveData type. The camera branch
 * starts a firmware version lookup in the view model's scope, then fills the settings rows from
 * the emitted camera and shows either the remove row or the drop out row depending on ownership.
 */
package app.melvavex

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.cameraview.WidgetFragment
import app.util.MiscUtils
import camerasettings.CameraSettingFragment
import camerasettings.FirmwareVersionContinuation
import camerasetup.MacAddressFormatter
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.cameraview.widget.camerastatus.WidgetCameraStatus
import com.teltavio.lollipop.data.MelvaVex
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.veltenia.SleepVideoFragment
import com.teltavio.lollipop.widget.SettingListItemView
import kotlinx.coroutines.launch

class LiveDataObserver(private val fragment: Any, private val order: Int) : Observer<Any> {
    override fun onChanged(data: Any?) {
        when (order) {
            0 ->
                (fragment as PhotoFragment)(data as List<MelvaVex>)
            1 -> {
                val activity = fragment as CameraSettingActivity
                // Any non-null value, false included, closes the activity.
                if (data as Boolean? != null) {
                    activity.finish()
                }
            }
            2 -> {
                val settings = fragment as CameraSettingFragment
                val camera = data as LollipopContent.BabyCamera?
                if (camera != null) {
                    val viewModel = settings.viewModel
                    // launch returns at once, so the rows below are filled without waiting for the
                    // lookup.
                    viewModel.scope.launch(block = FirmwareVersionContinuation(viewModel, camera.mModel, null))
                    val model = camera.mModel
                    // Only the first two entries of the model list support night vision settings
                    if ((0 until 2).any { MiscUtils.NIGHT_VISION_MODELS[it] == model }) {
                        val nightVision = settings.findCachedView(R.id.setting_item_night_vision) as SettingListItemView
                        nightVision.visibility = View.VISIBLE
                        nightVision.setOnClickListener(settings)
                    }
                    (settings.findCachedView(R.id.setting_item_camera_location) as SettingListItemView)
                        .setDescription(camera.mLocation)
                    (settings.findCachedView(R.id.setting_item_timezone) as SettingListItemView)
                        .setDescription(camera.mTimezone)
                    // An address the formatter rejects with IllegalArgumentException is shown
                    // unformatted.
                    val bluetoothAddress = try {
                        MacAddressFormatter.format(camera.mBluetoothAddress)
                    } catch (e: IllegalArgumentException) {
                        camera.mBluetoothAddress
                    }
                    (settings.findCachedView(R.id.setting_item_bluetooth_address) as SettingListItemView)
                        .setDescription(bluetoothAddress)
                    (settings.findCachedView(R.id.setting_item_ip_address) as SettingListItemView)
                        .setDescription(camera.mIpAddress)
                    // Owners see the remove row and everyone else the drop out row; exactly one of
                    // the two is visible.
                    if (camera.isOwner()) {
                        (settings.findCachedView(R.id.setting_item_camera_remove) as TextView).visibility = View.VISIBLE
                        (settings.findCachedView(R.id.setting_item_drop_out) as TextView).visibility = View.GONE
                    } else {
                        (settings.findCachedView(R.id.setting_item_camera_remove) as TextView).visibility = View.GONE
                        (settings.findCachedView(R.id.setting_item_drop_out) as TextView).visibility = View.VISIBLE
                    }
                }
            }
            3 -> {
                val widgetFragment = fragment as WidgetFragment
                val status = data as Boolean?
                val position = widgetFragment.findWidgetPosition(4)
                // A position of -1 means no matching widget, so nothing is updated; otherwise the
                // !! requires a non-null Boolean.
                if (position > -1) {
                    val widget = widgetFragment.adapter.widgets[position] as WidgetCameraStatus
                    widget.primaryState = status!!
                    widgetFragment.adapter.l(position)
                }
            }
            else -> {
                // Reached for every order other than 0 to 3; binding must already be set, so the
                // fragment's view has to exist.
                val videoFragment = fragment as SleepVideoFragment
                val hidden = data as Boolean?
                val binding = videoFragment.binding!!
                // Both views get the same visibility: true hides the overlay and the player, false
                // shows both.
                binding.overlayView.visibility = if (hidden!!) View.GONE else View.VISIBLE
                binding.playerView.visibility = if (!hidden) View.VISIBLE else View.GONE
            }
        }
    }
}
