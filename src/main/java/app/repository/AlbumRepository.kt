/*
 * Fetches the signed-in user's albums from the album API, turns each into AlbumData with a
 * gap-free run of story months, saves them through AlbumDao and keeps an in-memory copy.
 * fetchAlbums replaces that copy while holding a lock on the list, and getAlbums reads it under
 * the same lock. awaitReady fetches only while the copy is empty.
 */
package app.repository

import app.api.AlbumMediaApi
import app.manager.ParsePrimaryUserManager
import apiresult.ApiResult
import com.teltavio.lollipop.data.room.dao.AlbumDao
import com.teltavio.lollipop.data.ui.AlbumData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AlbumRepository(
    private val remote: ParsePrimaryUserManager,
    val albumApi: AlbumMediaApi,
    private val albumDao: AlbumDao
) {
    val tag = "AlbumRepository"

    private val albums = mutableListOf<AlbumData>()

    suspend fun fetchAlbums(): List<AlbumData> = withContext(Dispatchers.IO) {
        val userId = remote.currentUser?.objectId.orEmpty()
        // With no current user, nothing is requested, stored or cached.
        if (userId.isEmpty()) return@withContext emptyList<AlbumData>()

        val params = JSONObject().apply { put("user_id", userId) }.toString()
        val response = albumApi.getAlbums(params)
        // Any non-success result returns an empty list and leaves both the database and the cached
        // albums as they were.
        if (response !is ApiResult.Success) {
            return@withContext emptyList()
        }

        val fetchedAlbumDataList = response.data.results
            .map { album ->
                val storyMonths = mutableListOf<AlbumData.StoryMonthData>()
                val maxMonth = album.storyMonths.maxOfOrNull { it.diffMonth }
                val minMonth = album.storyMonths.minOfOrNull { it.diffMonth }
                // An album with no story months gets an empty month list.
                if (maxMonth != null && minMonth != null) {
                    // Fills every month from the largest diffMonth down to the smallest; for
                    // example, months 5 and 2 give entries 5, 4, 3 and 2, where 4 and 3 have zero
                    // times and a false flag.
                    for (diffMonth in maxMonth downTo minMonth) {
                        val monthData = album.storyMonths.firstOrNull { storyMonth -> storyMonth.diffMonth == diffMonth }
                        storyMonths += AlbumData.StoryMonthData(
                            diffMonth,
                            monthData?.startTimeInMillis ?: 0L,
                            monthData?.endTimeInMillis ?: 0L,
                            monthData != null
                        )
                    }
                }
                AlbumData(
                    album.objectId,
                    album.userObjectId,
                    album.babyObjectId,
                    storyMonths,
                    album.currentStorageUsedSize,
                    album.utcHourOffset
                )
            }

        albumDao.upsertAll(fetchedAlbumDataList.map { it.toDbEntity() })
        // Clearing and refilling under the lock means getAlbums never sees a half-replaced list.
        synchronized(albums) {
            albums.clear()
            albums.addAll(fetchedAlbumDataList)
        }

        getAlbums()

        fetchedAlbumDataList
    }

    /**
     * Loads the albums when none are held yet, so getAlbums answers in a fresh process too.
     */
    suspend fun awaitReady() {
        if (albums.isEmpty()) fetchAlbums()
    }

    fun getAlbums(): List<AlbumData> {

        // Returns a copy, so callers cannot change the cache.
        return synchronized(albums) { albums.toList() }
    }
}
