package app.api

import android.content.Context
import app.manager.ParsePrimaryUserManager
import app.network.ApiException
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.utils.SignatureUtils
import org.json.JSONArray
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

/**
 * The app's Parse REST client. Every call is a POST of a JSON body to a cloud function
 * (AppConfig.baseUrl + "/" + name) or to a given url, carrying the application id, session token
 * and installation id headers. The callback gets the function name as its tag and, on success,
 * the whole response object ({"result": ...}); on failure an ApiException holding the HTTP answer.
 */
class ParseClient(context: Context, private val userManager: ParsePrimaryUserManager) {

    private val queue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ParseClient = KoinJavaComponent.get(ParseClient::class.java)
    }

    /** POSTs body to url; the answer goes to callback tagged with name. */
    fun send(name: String, url: String, body: JSONObject?, callback: ParseResultCallback) {
        val request = object : JsonObjectRequest(Request.Method.POST, url, body ?: JSONObject(),
            { callback.onSuccess(name, it) },
            { callback.onFailure(name, it as? ApiException ?: ApiException(it.networkResponse)) }) {
            override fun getHeaders(): MutableMap<String, String> = hashMapOf(
                "X-Parse-Application-Id" to SignatureUtils.zIHJl(),
                "X-Parse-Session-Token" to (userManager.currentUser?.sessionToken ?: ""),
                "X-Parse-Installation-Id" to (userManager.installation?.installationId ?: ""),
                "X-Requested-With" to "Android"
            )
        }
        queue.add(request)
    }

    fun post(name: String, url: String, body: JSONObject?, callback: ParseResultCallback) = send(name, url, body, callback)

    fun callFunction(name: String, url: String, body: JSONObject?, callback: ParseResultCallback) = send(name, url, body, callback)

    fun callFunction(name: String, params: Map<String, Any?>?, callback: ParseResultCallback) =
        send(name, functionUrl(name), toJson(params), callback)

    /**
     * Runs a query function: params are its constraints, plus include, order and limit when given.
     * Its callers read the function's own answer ({"results": [...]}), so that is what onSuccess gets.
     */
    fun query(funcName: String, objectId: Map<String, Any?>?, includeKey: String?, where: String?, order: Any?, callback: ParseResultCallback) {
        val body = toJson(objectId)
        includeKey?.let { body.put("include", it) }
        where?.let { body.put("order", it) }
        order?.let { body.put("limit", it) }
        send(funcName, functionUrl(funcName), body, object : ParseResultCallback by callback {
            override fun onSuccess(tag: String?, result: Any?) = callback.onSuccess(tag, (result as? JSONObject)?.optJSONObject("result") ?: result)
        })
    }

    fun callCloudFunction(name: String, params: Map<String, Any?>?, include: String?, order: String?, limit: Any?, callback: ParseResultCallback) =
        query(name, params, include, order, limit, callback)

    fun create(name: String, params: Map<String, Any?>, callback: ParseResultCallback) =
        send(name, functionUrl(name), toJson(params), callback)

    fun update(name: String, objectId: String?, params: Map<String, Any?>, callback: ParseResultCallback) =
        send(name, functionUrl(name), toJson(params).put("objectId", objectId), callback)

    fun delete(name: String, objectId: String?, callback: ParseResultCallback) =
        send(name, functionUrl(name), JSONObject().put("objectId", objectId), callback)

    fun callCameraFunction(name: String, cameraId: String?, callback: ParseResultCallback) =
        send(name, functionUrl(name), JSONObject().put("camera_id", cameraId), callback)

    fun updateCamera(cameraId: String?, fields: Map<String, Any?>, callback: ParseResultCallback) =
        update("updateCamera", cameraId, fields, callback)

    fun getCamerasById(cameraId: String?, callback: ParseResultCallback) =
        query("getCameras", mapOf("objectId" to cameraId), null, null, null, callback)

    fun getSharedUsers(callback: ParseResultCallback) = query("getSharedUsers", null, "owner", null, null, callback)

    fun fetchSharedUsers(callback: ParseResultCallback) = getSharedUsers(callback)

    fun getBabiesByCameras(cameraIds: List<String?>, callback: ParseResultCallback) =
        send("getBbaies", functionUrl("getBabiesByCameras"), JSONObject().put("camera_ids", JSONArray(cameraIds)), object : ParseResultCallback by callback {
            override fun onSuccess(tag: String?, result: Any?) = callback.onSuccess(tag, (result as? JSONObject)?.optJSONObject("result") ?: result)
        })

    fun getFirmware(model: String?, callback: ParseResultCallback) =
        query("getFirmware", mapOf("model" to model), null, null, null, callback)

    fun getEventTypesCount(cameraId: String?, dayStart: Long, callback: ParseResultCallback) =
        send("getEventTypesCount", functionUrl("getEventTypesCount"),
            JSONObject().put("camera_id", cameraId).put("start_time", dayStart), callback)

    /** Asks the camera's cloud recording for a clip that starts at startSeconds (epoch seconds). */
    fun clipCvrVideo(cameraId: String?, startSeconds: Long, callback: ParseResultCallback) =
        send("clipCvrVideo", functionUrl("clipCvrVideo"),
            JSONObject().put("camera_id", cameraId).put("start_time", startSeconds), callback)

    fun requestClip(cameraId: String?, startSeconds: Long, callback: ParseResultCallback) = clipCvrVideo(cameraId, startSeconds, callback)

    /** Asks the server to mail the signed-in user a new verification link; the answer is not needed. */
    fun triggerEmailVerify() {
        val email = userManager.currentUser?.email ?: return
        send("verificationEmailRequest", AppConfig.serverUrl + "verificationEmailRequest", JSONObject().put("email", email),
            object : ParseResultCallback {
                override fun onSuccess(tag: String?, result: Any?) = Unit
                override fun onFailure(tag: String?, e: ApiException?) = Unit
            })
    }

    private fun functionUrl(name: String) = AppConfig.baseUrl + "/" + name

    private fun toJson(map: Map<String, Any?>?): JSONObject = JSONObject().also { json ->
        map?.forEach { (k, v) -> json.put(k, if (v is Collection<*>) JSONArray(v) else v) }
    }
}
