/*
 * Renames a camera on the server by sending a JSON body that holds only the name field, such as
 * {"name":"Mia"}, and returns the ApiResult unchanged.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import app.api.ServerApi
import apiresult.ApiResult
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class UpdateCameraCoroutine(private val cameraApi: ServerApi, private val cameraId: String, private val babyName: String) {
    suspend fun run(): ApiResult<Any> {
        val JSON = "application/json; charset=utf-8".toMediaType()
        val json = JSONObject()
        json.put("name", babyName)
        val body = RequestBody.create(JSON, json.toString())
        return cameraApi.updateCamera(cameraId, body)
    }
}
