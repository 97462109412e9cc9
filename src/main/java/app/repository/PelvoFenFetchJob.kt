/*
 * Loads one album's highlights for one month and maps them into PelvoFenData for the UI. run
 * queries story_date strictly between the month's start and end, newest first, and flags each
 * highlight dated before the baby's birthday. Error and Loading results both yield an empty list.
 */
package app.repository

import apiresult.ApiResult
import app.media.ComparisonOperator
import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.data.ui.PelvoFenData
import org.json.JSONObject

internal class PelvoFenFetchJob(
    private val albumRepository: AlbumRepository,
    private val storyMonthData: AlbumData.StoryMonthData,
    private val albumId: String,
    private val babyBirthdayInMillis: Long
) {
    suspend fun run(): List<PelvoFenData> {
        val where = JSONObject().apply {
            put(
                "story_date", JSONObject().apply {
                    put(ComparisonOperator.GreaterThan.serverKey, storyMonthData.startTimeInMillis)
                    put(ComparisonOperator.LessThan.serverKey, storyMonthData.endTimeInMillis)
                }
            )
            put("album_id", albumId)
        }.toString()
        // The leading minus sorts by story_date descending.
        val order = "-story_date"

        // Example: storyDateInMillis 100 with a birthday of 200 gives true for the before-birthday
        // flag.
        return when (val result = albumRepository.albumApi.getHighlights(query = where, order = order)) {
            is ApiResult.Success -> result.data.results.map { highlight ->
                PelvoFenData(
                    highlight.objectId,
                    highlight.albumId,
                    highlight.storyId,
                    highlight.storyDateInMillis,
                    highlight.storyDateInMillis < babyBirthdayInMillis,
                    highlight.mediaList.map { media ->
                        PelvoFenData.Media(
                            media.objectId,
                            media.tag,
                            media.tagCount,
                            media.imageKey,
                            media.imageUrl
                        )
                    }
                )
            }
            is ApiResult.Error -> {
                // read out the error body
                result.response?.errorBody()?.string()
                // The error body is read and dropped, so callers see the same empty list for a
                // failure as for a month without highlights.
                emptyList()
            }
            is ApiResult.Loading -> {
                emptyList()
            }
        }
    }
}
