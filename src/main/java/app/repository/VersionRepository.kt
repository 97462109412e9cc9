/*
 * Holds a LiveData slot for app version info that observers can share.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.api.ParseClient
import com.teltavio.lollipop.data.AppVersionInfo

class VersionRepository(val client: ParseClient) {

    var appVersionLiveData = MutableLiveData<AppVersionInfo>()


}
