package app.sensor.ui

import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.sensor.SensorSetupActivity

/**
 * Answer of the server to the sensor_mac saved after a bind: the loading dialog closes, and a
 * failure is told to the user.
 */
class SensorBindUpdateCallback(private val activity: SensorSetupActivity) : ParseResultCallback {
    override fun onSuccess(tag: String?, result: Any?) {
        activity.launchSensorTask()
    }

    override fun onFailure(tag: String?, e: ApiException?) {
        activity.launchSensorTask()
        activity.showMessage(R.string.error_sensor_bind)
    }
}
