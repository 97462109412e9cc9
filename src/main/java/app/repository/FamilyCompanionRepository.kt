/*
 * Fetches inspiring phrases and saved phrases from the server, paging by updatedAt. Each public
 * fetch switches to the IO dispatcher and calls its private single-page helper with a filter from
 * buildUpdatedAtQuery. While a page comes back with exactly 1000 items, it asks again for items
 * newer than the last updatedAt collected. The DAOs are only held and exposed through the getters,
 * and nothing here writes to them.
 */
package app.repository

import app.api.ServerApi
import apiresult.ApiResult
import com.teltavio.lollipop.data.InspirePhrase
import com.teltavio.lollipop.data.InspirePhraseResponse
import com.teltavio.lollipop.data.SavedPhrase
import com.teltavio.lollipop.data.SavedPhraseResponse
import com.teltavio.lollipop.data.room.dao.SelectedFamilyRoleDao
import com.teltavio.lollipop.data.room.dao.UserInspiringPhraseDao
import com.teltavio.lollipop.data.room.dao.UserSavedPhraseDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FamilyCompanionRepository internal constructor(
    val api: ServerApi,
    // DAOs
    val selectedFamilyRoleDao: SelectedFamilyRoleDao,
    private val userSavedPhraseDao: UserSavedPhraseDao,
    private val userInspiringPhraseDao: UserInspiringPhraseDao
) {
    // The names the phrase helpers outside this class use for the API and the DAOs.
    val parseApi get() = api
    val savedPhraseDao get() = userSavedPhraseDao
    val inspiringPhraseDao get() = userInspiringPhraseDao


    /**
     * Makes one request, passing "updatedAt" and 1000 alongside the filter. A Success result is
     * cast to InspirePhraseResponse and its results are returned with true, while Error and
     * Loading both give false and an empty list.
     */
    private suspend fun requestRemoteInspirePhrases(updatedAt: String?)
            : Pair<Boolean, List<InspirePhrase>> {

        val query = buildUpdatedAtQuery(null, updatedAt)

        val result = api.getInspirePhrases(query.toString(), "updatedAt", 1000)
        return when (result) {
            is ApiResult.Success -> Pair(true, (result.data as InspirePhraseResponse).results)
            is ApiResult.Error -> Pair(false, emptyList())
            is ApiResult.Loading -> Pair(false, emptyList())
        }
    }

    /**
     * Does the same as the inspire-phrase page request, but the filter also carries camera_id when
     * cameraId is non-null, and Success is cast to SavedPhraseResponse.
     */
    private suspend fun requestSavedPhraseList(cameraId: String?, updatedAt: String?)
            : Pair<Boolean, List<SavedPhrase>> {

        val query = buildUpdatedAtQuery(cameraId, updatedAt)

        val result = api.getSavedPhrases(query.toString(), "updatedAt", 1000)
        return when (result) {
            is ApiResult.Success -> Pair(true, (result.data as SavedPhraseResponse).results)
            is ApiResult.Error -> Pair(false, emptyList())
            is ApiResult.Loading -> Pair(false, emptyList())
        }
    }

    /**
     * For example, cameraId "c1" and updatedAt "T" give
     * {"camera_id":"c1","updatedAt":{"$gt":{"__type":"Date","iso":"T"}}}, while both null give an
     * empty object.
     */
    fun buildUpdatedAtQuery(cameraId: String?, updatedAt: String?): JSONObject {
        return JSONObject().apply {
            // query by camera_id, if need
            cameraId?.let { put("camera_id", it) }

            // query value that updatedAt greater than [datetime]
            updatedAt?.let {
                val updatedAtFilter = JSONObject().apply {
                    put("__type", "Date")
                    put("iso", it)
                }
                // The dollar sign is escaped so Kotlin does not read $gt as a string template, and
                // the key sent is literally $gt.
                put("updatedAt", JSONObject().put("\$gt", updatedAtFilter))
            }
        }
    }

    // pages through the remote phrases, 1000 at a time, until a short page or a failure
    suspend fun requestRemoteInspirePhrases(): Pair<Boolean, List<InspirePhrase>> {
        // The returned flag reflects only the last page. If a later page fails, the result is
        // false, but resultList still holds the earlier pages.
        var isApiRequestSuccess = false
        val resultList = ArrayList<InspirePhrase>()
        var latestUpdatedAt: String? = null
        withContext(Dispatchers.IO) {
            var remoteData = requestRemoteInspirePhrases(latestUpdatedAt)

            while (true) {
                isApiRequestSuccess = remoteData.first

                if (isApiRequestSuccess) {
                    resultList.addAll(remoteData.second)
                    // last() is the final item across all pages so far, so the cursor moves to the
                    // newest updatedAt received.
                    if (resultList.isNotEmpty()) {
                        latestUpdatedAt = resultList.last().updatedAt
                    }
                }

                // For example, pages of 1000, 1000 and 37 make three requests and return 2037
                // items. A page of exactly 1000 always triggers one more request, which may come
                // back empty and then ends the loop.
                if (!isApiRequestSuccess || remoteData.second.size != 1000) {
                    return@withContext // break
                } else {
                    remoteData = requestRemoteInspirePhrases(latestUpdatedAt)
                }
            }
        }
        return Pair(isApiRequestSuccess, resultList)
    }

    // pages through the saved phrases, 1000 at a time, until a short page or a failure
    suspend fun requestSavedPhrases(cameraId: String?): Pair<Boolean, List<SavedPhrase>> {
        var isApiRequestSuccess = false
        val resultList = ArrayList<SavedPhrase>()
        var latestUpdatedAt: String? = null
        withContext(Dispatchers.IO) {
            var remoteData = requestSavedPhraseList(cameraId, latestUpdatedAt)

            while (true) {
                isApiRequestSuccess = remoteData.first

                if (isApiRequestSuccess) {
                    resultList.addAll(remoteData.second)

                    // use "updatedAt" as the next cursor, matching the sort and the filter
                    if (resultList.isNotEmpty()) {
                        latestUpdatedAt = resultList.last().updatedAt
                    }
                }

                // This uses the same stop rule as the inspire loop. cameraId stays the same for
                // every page, and only the updatedAt cursor moves.
                if (!isApiRequestSuccess || remoteData.second.size != 1000) {
                    return@withContext // break
                } else {
                    remoteData = requestSavedPhraseList(cameraId, latestUpdatedAt)
                }
            }
        }
        return Pair(isApiRequestSuccess, resultList)
    }
}
