/*
 * Queries the app version through the Parse client, suspends until the callback delivers it, then
 * posts the result to the given LiveData.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.api.ParseClient
import com.teltavio.lollipop.data.AppVersionInfo
import kotlin.coroutines.suspendCoroutine

suspend fun syncAppVersionInfoBlock(client: ParseClient, appVersionLiveData: MutableLiveData<AppVersionInfo>) {
    val appVersionInfo = suspendCoroutine<AppVersionInfo> { continuation ->
        client.query("getAppVersion", null, null, null, null, AppVersionCallback(continuation))
    }
    // postValue allows this to run off the main thread.
    appVersionLiveData.postValue(appVersionInfo)
}
