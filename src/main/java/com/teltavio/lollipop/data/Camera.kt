/*
 * Holds a camera record parsed from JSON by Moshi's generated adapters, with nested data classes
 * for its preview file, live status, setup state, save plans and firmware update action. Each
 * @Json annotation ties a property to the JSON key named in it, which often differs in spelling
 * from the property. Constructor parameters without a default are required, so a missing key fails
 * parsing, while defaulted ones fall back to their default values. Two derived strings are
 * computed from the parsed fields each time the object is built.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.media.AppUtils
import app.media.RtspUrlBuilder

/**
 * This class contains all the information of the camera
 */
@JsonClass(generateAdapter = true)
data class Camera(
    val objectId: String,
    @Json(name = "user_id")
    val userObjectId: String,
    @Json(name = "internal_live_url")
    val internalLiveIp: String,
    val name: String,
    val timezone: String = "UTC",
    @Json(name = "preview_file")
    val previewFile: PreviewFile,

    @Json(name = "bluetooth_name")
    val bluetoothName: String,
    @Json(name = "signaling_host")
    val signalingHost : String,
    val sensor: String,
    val sensorMac: String,
    val createdAt: String,
    val updatedAt: String,
    @Json(name = "hash_mac")
    val hashMac: String,
    @Json(name = "model")
    val modelName: String,

    @Json(name = "setup_status")
    val setupStatus: SetupStatus = SetupStatus(),
    @Json(name = "camera_status")
    val cameraStatus: CameraStatus = CameraStatus(),
    @Json(name = "admins")
    val administratorUserList: List<String> = emptyList(),
    val savePlans: SavePlans = SavePlans(),
    val savePlansV2: SavePlansV2 = SavePlansV2(),
    val sceneClassificationPointer: SceneClassificationPointer = SceneClassificationPointer(),
    val clearHistoryAt: String,
    @Json(name = "LOLDIARY")
    val firmwareUpdateAction: FirmwareUpdateAction = FirmwareUpdateAction()
) {
    /**
     * Computed from objectId and internalLiveIp at construction; as a body property it is left out
     * of equals, hashCode and toString, though copy rebuilds it from the copied values.
     */
    val internalLiveUrl: String = RtspUrlBuilder.buildRtspUrl(objectId, internalLiveIp)

    /**
     * Derived from signalingHost through AppUtils.keepPrintableAscii, so it is recomputed on every
     * construction, copy included.
     */
    val optimizedSignalingHost: String = AppUtils.keepPrintableAscii(signalingHost)

    /**
     * Fields are mutable, and Camera.copy is shallow, so copies share this instance and a change
     * made through one shows in both.
     */
    @JsonClass(generateAdapter = true)
    data class PreviewFile(
        var name: String = "",
        var url: String = ""
    )

    /**
     * Numeric readings and timeStamp default to -1 when their keys are absent, so a reader can't
     * tell a missing value from a reported -1.
     */
    @JsonClass(generateAdapter = true)
    data class CameraStatus(
        var status: Int = -1,
        var bindSensor: String = "",
        var bindSensorName: String = "",
        var bindStatus: Int = -1,
        @Json(name = "temp")
        var temperature: Int = -1,
        var humidity: Int = -1,
        var noise: Float = -1f,
        @Json(name = "air")
        var airQuality: Int = -1,
        var wifiSsid: String = "",
        var wifiQuality: Int = -1,
        @Json(name = "playingMusic")
        var isPlayingMusic: Boolean = false,
        var firmwareVersion: String = "",
        @Json(name = "standby_mode")
        var isInStandByMode: Boolean = false,
        @Json(name = "privacyMode")
        var isInPrivacyMode: Boolean = false,
        var timeStamp: Long = -1
    )

    /**
     * Every field is optional; an absent setupFinished key parses as false.
     */
    @JsonClass(generateAdapter = true)
    data class SetupStatus(
        var binding: String = "",
        var setupType: String = "",
        @Json(name = "setupFinished")
        var isSetupFinished: Boolean = false,
        var session: String = ""
    )

    /**
     * A save plan record: one subscribed service with its features and quotas.
     */
    @JsonClass(generateAdapter = true)
    data class SavePlans(
        var contractId: String = "",
        var platform: String = "",
        @Json(name = "videoRecorded")
        var hasVideoRecordedFeature: Boolean = false,
        @Json(name = "isTrial")
        var isTrial: Boolean = false,
        var planNo: String = "",
        var productId: String = "",
        var status : String = "",
        var events: Int = -1,
        var playbacks: Int = -1,
        var snapshots: Int = -1,
        @Json(name = "breathing")
        var hasBreathingFeature: Boolean = false,
        var expiredAt : String = "",
        var identifier : String = ""
    )

    /**
     * Parsed from the LOLDIARY key inside SavePlansV2; aiDiary defaults to -1 when absent.
     */
    @JsonClass(generateAdapter = true)
    data class DiarySavePlans(
        var contractId: String = "",
        var platform: String = "",
        var planNo: String = "",
        var productId: String = "",
        var status: String = "",
        var aiDiary: Int = -1,
        var expiredAt : String = ""
    )

    /**
     * Both plans are nullable and default to null, so callers must handle a camera with neither,
     * one or both plans present.
     */
    @JsonClass(generateAdapter = true)
    data class SavePlansV2(
        @Json(name = "LOLCARE")
        var careSavePlan: SavePlans? = null,
        @Json(name = "LOLDIARY")
        var diarySavePlan: DiarySavePlans? = null
    )

    /**
     * objectId falls back to an empty string when the JSON lacks it.
     */
    @JsonClass(generateAdapter = true)
    data class SceneClassificationPointer(
        var objectId: String = ""
    )

    /**
     * Read from the top-level LOLDIARY key of the camera JSON; actionTimestamp is a Double
     * defaulting to 0.0, and unlike the other nested types its fields are read-only.
     */
    @JsonClass(generateAdapter = true)
    data class FirmwareUpdateAction(
        @Json(name = "user_action")
        val userAction: Int = -1,
        @Json(name = "update_version")
        val updateVersion: String = "",
        @Json(name = "action_timestamp")
        val actionTimestamp: Double = 0.0,
    )
}
