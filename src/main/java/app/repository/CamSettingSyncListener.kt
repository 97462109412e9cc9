/*
 * Callback for one camera-setting request: success writes the setting into the provider row
 * matching its uid, then notifies each repository listener; failure only notifies listeners,
 * without touching the database.
 */
package app.repository

import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.provider.LollipopContent

/**
 * sync data based on server response
 */
class CamSettingSyncListener(private val repository: CamSettingRepository,
                             private val setting: LollipopContent.CamSetting) : ParseResultCallback {
    override fun onSuccess(method: String?, data: Any?) {
        // update local database
        repository.contentResolver.update(setting.contentUri, setting.toContentValues(), "uid = ?", arrayOf(setting.uid))

        // notify UI
        repository.listeners.map {
            it.onSettingsInvalidated()
        }
    }

    /**
     * No local write happens here, so the stored row keeps its previous values.
     */
    override fun onFailure(method: String?, e: ApiException?) {
        // notify UI
        repository.listeners.map {
            it.onCameraIdChanged()
        }
    }
}
