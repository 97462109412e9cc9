/*
 * Keeps the device's push installation in step with the server and caches one local copy. The
 * network methods turn Loading and Error into a fallback: FAILED with an empty Creation, null, or
 * false. Only Success yields data. load and save use the DAO under one fixed key.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import apiresult.ApiResult
import app.api.ServerApi
import com.teltavio.lollipop.apis.postbody.ParsePrimaryInstallationPostBody
import com.teltavio.lollipop.apis.response.ParsePrimaryInstallationResponse
import com.teltavio.lollipop.data.ParsePrimaryInstallation
import com.teltavio.lollipop.data.room.dao.ParsePrimaryInstallationDao
import com.teltavio.lollipop.data.room.entity.ParsePrimaryInstallationDbEntity
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class ParsePrimaryInstallationRepository(
    val api: ServerApi,
    val dao: ParsePrimaryInstallationDao
) {

    /**
     * Outcome reported by createInstallation alongside the server's Creation reply.
     */
    enum class InstallationSyncResult {
        CREATED,
        UPDATED,
        FAILED
    }

    suspend fun createInstallation(installation: ParsePrimaryInstallation): Pair<InstallationSyncResult, ParsePrimaryInstallationResponse.Creation> {
        val dto = with(installation) {
            // Copies every field of the domain object positionally into the post body. The
            // argument order must match the ParsePrimaryInstallationPostBody constructor.
            ParsePrimaryInstallationPostBody(
                userId, installationId, channels, deviceType, disturbFrom, disturbTo,
                fromGreaterThanTo, snoozeEnd, appVersion, model, appName, osVersion,
                timeZone, appIdentifier, localeIdentifier, deviceToken, pushType,
                appLaunchTime
            )
        }
        val apiResult = api.createInstallation(dto)
        return when (apiResult) {
            is ApiResult.Success -> {
                val data = apiResult.data
                apiResult.data.toString()
                // The outcome is chosen by objectId alone. A non-empty id such as "abc" gives
                // CREATED, and an empty id gives UPDATED.
                if (data.objectId.isNotEmpty()) {
                    Pair(InstallationSyncResult.CREATED, data)
                } else {
                    Pair(InstallationSyncResult.UPDATED, data)
                }
            }
            is ApiResult.Loading -> {
                // A Loading result is treated as a failure, paired with a default Creation so
                // callers always get a non-null second value.
                Pair(InstallationSyncResult.FAILED, ParsePrimaryInstallationResponse.Creation())
            }
            is ApiResult.Error -> {
                apiResult.response?.errorBody()?.string()
                Pair(InstallationSyncResult.FAILED, ParsePrimaryInstallationResponse.Creation())
            }
        }
    }

    /**
     * Returns the server's installation on Success and null on Loading or Error, so null does not
     * distinguish the two.
     */
    suspend fun fetchInstallation(objectId: String): ParsePrimaryInstallation? {
        val apiResult = api.getInstallation(objectId)
        return when (apiResult) {
            is ApiResult.Success -> {
                val installation = apiResult.data
                installation.toString()
                installation
            }
            is ApiResult.Loading -> {
                null
            }
            is ApiResult.Error -> {
                apiResult.response?.errorBody()?.string()
                null
            }
        }
    }

    suspend fun load(): ParsePrimaryInstallation? = dao.load()?.parsePrimaryInstallation

    suspend fun save(installation: ParsePrimaryInstallation) {
        // Every save uses the same key, so upsert replaces the single row. load then returns
        // whatever was saved last.
        dao.upsert(ParsePrimaryInstallationDbEntity("unique_id_for_singleton", installation))
    }

    suspend fun updateInstallation(objectId: String, body: JSONObject): Boolean {
        val jsonMediaType: MediaType? = "application/json".toMediaTypeOrNull()
        // The JSONObject is sent as its JSON text, so only the fields present in body are sent.
        val requestBody: RequestBody = RequestBody.create(
            jsonMediaType, body.toString()
        )
        val apiResult = api.updateInstallation(objectId, requestBody)
        when (apiResult) {
            is ApiResult.Success -> {
                apiResult.data.toString()
            }
            is ApiResult.Loading -> {
                return false
            }
            is ApiResult.Error -> {
                apiResult.response?.errorBody()?.string()
                return false
            }
        }
        // Reached only from Success; both other branches have already returned false.
        return true
    }
}
