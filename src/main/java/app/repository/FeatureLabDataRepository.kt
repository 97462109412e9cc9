/*
 * Keeps the signed-in user's lab feature settings by reading the Room copy first and then
 * refreshing it from the server. featureLabData is shared state: the local load fills it, and a
 * remote success overwrites it and upserts the database. fetchFeatureLabData returns whatever the
 * field holds at the end, so a failed server call still returns the cached value.
 */
package app.repository

import android.util.Log
import apiresult.ApiResult
import app.api.ServerApi
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.apis.response.FeatureLabResponse
import com.teltavio.lollipop.data.room.dao.FeatureLabDao
import com.teltavio.lollipop.data.ui.FeatureLabData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FeatureLabDataRepository(
    private val userSession: ParsePrimaryUserManager,
    private val featureLabApi: ServerApi,
    private val featureLabDao: FeatureLabDao
) {
    private val tag = "FeatureLabDataRepository"
    var featureLabData: FeatureLabData? = null

    suspend fun fetchFeatureLabData(): FeatureLabData? = withContext(Dispatchers.IO) {
        val objectId = userSession.currentUser?.objectId ?: ""
        // With no signed-in user, neither source is touched and featureLabData keeps its old
        // value, though null is returned.
        if (objectId.isNotEmpty()) {
            // This load must run before the remote fetch, because its result is what remains in
            // featureLabData when the server call fails.
            loadFeatureLabData()
            return@withContext fetchFeatureLabDataFromRemote(objectId)
        }
        null
    }

    private suspend fun loadFeatureLabData(): FeatureLabData? = withContext(Dispatchers.IO) {
        val userId = userSession.currentUser?.objectId ?: ""
        if (userId.isNotEmpty()) {
            featureLabData = featureLabDao.loadBy(userId)?.featureLabData
            return@withContext featureLabData
        }
        null
    }

    private suspend fun fetchFeatureLabDataFromRemote(objectId: String): FeatureLabData? {
        val jsonObject = JSONObject()
        jsonObject.put("user_id", objectId)
        val featureLabApiResponse = featureLabApi.getLabFeatures(jsonObject.toString())
        when (featureLabApiResponse) {
            is ApiResult.Success -> {
                val response = featureLabApiResponse.data as FeatureLabResponse
                // Only the first result is used, and an empty results list leaves the stored value
                // as it is.
                response.results.firstOrNull()?.let {
                    featureLabDao.upsert(it.featureLab().toDbEntity())
                    featureLabData = it.featureLab()
                }
            }
            is ApiResult.Error -> {
                Log.d(tag, featureLabApiResponse.exception.toString())
                Log.d(tag, (featureLabApiResponse.response?.code() ?: "response is null").toString())
                Log.d(tag, featureLabApiResponse.response?.errorBody()?.string() ?: "response is null")
            }
            is ApiResult.Loading -> {
            }
        }
        return featureLabData
    }

}

/**
 * The lab features of one server object: each key of "features" with its version and isEnabled.
 */
private fun FeatureLabResponse.FeatureLabObject.featureLab() = FeatureLabData(
    objectId,
    userObjectId,
    featureObject.keys().asSequence().associateWith { key ->
        val detail = featureObject.optJSONObject(key)
        // A feature entry that isn't an object reads as version 0 and disabled; optInt and
        // optBoolean also give 0 and false for a missing field.
        FeatureLabData.FeatureDetail(detail?.optInt("version") ?: 0, detail?.optBoolean("isEnabled") ?: false)
    }
)
