package app.melvavex

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.util.MiscUtils
import camerasettings.CameraSettingFragment
import camerasettings.readLatestFirmwareVersion
import camerasetup.MacAddressFormatter
import com.teltavio.lollipop.R
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.widget.SettingListItemView
import kotlinx.coroutines.launch

/**
 * Fills the camera rows of the camera settings screen (kind 2) from the loaded camera: latest
 * firmware lookup, night vision row for the models that have it, location, time zone, Bluetooth
 * and IP address, and remove (owner) or drop out (shared user). A null camera changes nothing.
 */
class BabyCameraObserver(private val fragment: CameraSettingFragment, private val kind: Int) :
    Observer<LollipopContent.BabyCamera?> {

    override fun onChanged(value: LollipopContent.BabyCamera?) {
        val camera = value ?: return
        val settings = fragment
        val viewModel = settings.viewModel
        // launch returns at once, so the rows below are filled without waiting for the lookup.
        viewModel.scope.launch { viewModel.readLatestFirmwareVersion(camera.mModel) }
        if (MiscUtils.NIGHT_VISION_MODELS.any { it == camera.mModel }) {
            val nightVision = settings.findCachedView(R.id.setting_item_night_vision) as SettingListItemView
            nightVision.visibility = View.VISIBLE
            nightVision.setOnClickListener(settings)
        }
        // The camera location is kept as the camera's name (setLocation writes mName).
        (settings.findCachedView(R.id.setting_item_camera_location) as SettingListItemView)
            .setDescription(camera.mName)
        (settings.findCachedView(R.id.setting_item_timezone) as SettingListItemView)
            .setDescription(camera.mTimezone)
        // If the address cannot be formatted, the raw stored value is shown as is.
        val bluetoothAddress = try {
            MacAddressFormatter.formatMacAddress(camera.mBluetoothName)
        } catch (e: Exception) {
            camera.mBluetoothName
        }
        (settings.findCachedView(R.id.setting_item_bluetooth_address) as SettingListItemView)
            .setDescription(bluetoothAddress)
        (settings.findCachedView(R.id.setting_item_ip_address) as SettingListItemView)
            .setDescription(camera.mIpAddress)
        // Exactly one of the remove and drop-out items is visible: owners get remove.
        val owner = camera.isOwner()
        (settings.findCachedView(R.id.setting_item_camera_remove) as TextView).visibility =
            if (owner) View.VISIBLE else View.GONE
        (settings.findCachedView(R.id.setting_item_drop_out) as TextView).visibility =
            if (owner) View.GONE else View.VISIBLE
    }
}
