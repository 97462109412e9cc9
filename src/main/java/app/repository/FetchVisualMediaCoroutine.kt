/*
 * Fetches videos and photos for one camera at the same time and returns once both finish; a
 * failure in either cancels the other.
 */
package app.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun MelvaVexRepository.fetch(cameraId: String) = coroutineScope {
    listOf(
        async {
            fetchVideos(cameraId)
        },
        async {
            fetchPhotos(cameraId)
        }
    ).awaitAll()

}
