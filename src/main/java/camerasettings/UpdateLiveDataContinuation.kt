/*
 * Reads this camera's settings row from the content provider and publishes it to
 * camSettingLiveData. It publishes null when no row exists.
 */
package camerasettings

import com.teltavio.lollipop.provider.LollipopContent

suspend fun CameraSettingViewModel.updateLiveDataCamSetting() {
    val cr = settingsRepository.contentResolver
    val cursor = cr.query(LollipopContent.CamSetting.sCamSettingUri, null, "camera_uid=?", arrayOf(cameraUid), null)
    // A null cursor leaves the live data unchanged.
    if (cursor == null) {
        return
    }
    val setting: LollipopContent.CamSetting? = cursor.use {
        if (it.moveToFirst()) LollipopContent.CamSetting(it) else null
    }
    // update the livedata
    camSettingLiveData.value = setting
}
