/*
 * Copies every field of one stored camera setting into a key-to-value map and sends it in a single
 * camSetting message to that setting's camera uid. The context the messaging manager needs is
 * looked up through Koin, so Koin must be started before sync runs.
 */
package com.teltavio.lollipop.communication.sync

import app.manager.ContextHolder
import com.teltavio.lollipop.provider.LollipopContent
import messaging.MessagingManager
import org.koin.java.KoinJavaComponent

/**
 * Pushes a stored camera setting to its camera over the camSetting message, with the same keys
 * and value forms the settings screens send one at a time.
 */
object CamSettingSync {

    @JvmStatic
    fun sync(setting: LollipopContent.CamSetting) {
        val context = KoinJavaComponent.get<ContextHolder>(ContextHolder::class.java).context
        val params = HashMap<String, Any>()
        // Stored on/off flags are ints. Only 1 sends true, so 0 or any other value, such as 2,
        // sends false.
        params["vw_on"] = setting.virtualWallOn == 1
        params["vw_line1"] = setting.virtualWallLine1
        params["vw_line2"] = setting.virtualWallLine2
        params["vw_line3"] = setting.virtualWallLine3
        params["vw_line4"] = setting.virtualWallLine4
        params["sensor_on"] = setting.sensorOn == 1
        // Limits and other numeric values go as stored, with no range check here.
        params["sensor_air_quality"] = setting.airQualityLimit
        params["sensor_temperature_max"] = setting.temperatureMax
        params["sensor_temperature_min"] = setting.temperatureMin
        params["sensor_humidity_max"] = setting.humidityMax
        params["sensor_humidity_min"] = setting.humidityMin
        params["noise_on"] = setting.noiseDetectOn == 1
        params["sensor_noise"] = setting.noiseLimit
        params["crydetector_sensitivity"] = setting.crydetectorSensitivity
        params["event_upload_option"] = setting.eventUploadOption
        params["ircut_alg"] = setting.ircutAlg
        params["ircut_value"] = setting.ircutValue
        MessagingManager.getInstance(context).sendCamSetting(setting.cameraUid, params)
    }
}
