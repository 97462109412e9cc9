/*
 * Fetches every baby from the message provider and returns only those with an empty cameraId, in
 * the provider's order; no babies gives an empty list.
 */
package app.camera.dialog

import com.teltavio.lollipop.MainViewModel
import com.teltavio.lollipop.data.Baby

class NotBoundBabyListLoader(val model: MainViewModel) {
    suspend fun load(): List<Baby> {
        val noCameras = arrayListOf<Baby>()

        val babies = model.messageProvider.getBabies()
        babies.forEach { baby ->
            if (baby.cameraId.isEmpty()) {
                noCameras.add(baby)
            }
        }
        return noCameras
    }
}
