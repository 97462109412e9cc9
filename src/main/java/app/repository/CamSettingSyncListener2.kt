/*
 * Feeds a camera settings response into the repository. A parsed success goes to syncCamSettings,
 * while a failure only calls onCameraIdChanged on each registered repository listener.
 */
package app.repository

import app.api.ParseJsonUtils
import app.api.ParseResultCallback
import app.network.ApiException
import org.json.JSONObject

class CamSettingSyncListener2(
  private val repository: CamSettingRepository,
) : ParseResultCallback {
  override fun onFailure(tag: String?, e: ApiException?) {
    repository.listeners.forEach {
      it.onCameraIdChanged()
    }
  }

  override fun onSuccess(tag: String?, result: Any?) {
    val settingList = ParseJsonUtils.parseCamSettings(result as JSONObject)
    repository.syncCamSettings(settingList)
  }
}
