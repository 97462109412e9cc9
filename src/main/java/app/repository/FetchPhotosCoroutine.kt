/*
 * Runs fetchPhoto for one camera on the IO dispatcher and suspends until it returns.
 */
package app.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MelvaVexRepository.fetchPhotos(cameraId: String) {
    withContext(Dispatchers.IO) { fetchPhoto(cameraId) }

}
