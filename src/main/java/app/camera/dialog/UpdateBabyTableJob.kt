/*
 * Callable as a function, it passes cameraId and babyId to the message provider's
 * updateBabyRoomTable.
 */
package app.camera.dialog

import com.teltavio.lollipop.MainViewModel

class UpdateBabyTableJob(val model: MainViewModel, val cameraId: String, val babyId: String) {
    suspend operator fun invoke() {
        model.messageProvider.updateBabyRoomTable(cameraId, babyId)
    }
}
