/*
 * Deletes stored visual media for the given camera ids in one DAO call.
 */
package app.repository

internal suspend fun MelvaVexRepository.deleteVisualMediaByCameraIds(cameraIds: List<String>) {
    melvaVexDao.deleteByCameraIds(cameraIds)
}
