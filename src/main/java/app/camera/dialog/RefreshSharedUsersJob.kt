/*
 * Calls refresh on the view model's settings repository and does not look at any result.
 */
package app.camera.dialog

import com.teltavio.lollipop.MainViewModel

class RefreshSharedUsersJob(val model: MainViewModel) {
    suspend fun run() {
        val repository = model.settingsRepository
        repository.refresh()
    }
}
