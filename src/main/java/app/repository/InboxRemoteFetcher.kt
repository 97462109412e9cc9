/*
 * Posts a JSON query for one user's inbox within a creation-time window and turns the server's
 * reply into Inbox objects. fetchInbox builds the request body, calls the server API, then walks
 * result.results, reading top-level fields and a nested data object for each entry. An entry
 * counts as read only when its read array lists the requesting user.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import app.api.ServerApi
import app.manager.ParsePrimaryUserManager
import app.util.parseTimestamp
import com.teltavio.lollipop.data.Inbox
import com.teltavio.lollipop.data.InboxDao
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class InboxRemoteFetcher(
    private val client: ParsePrimaryUserManager,
    private val api: ServerApi,
    val inboxDao: InboxDao
) {
    suspend fun fetchInbox(userId: String, lowerBound: Long, uppderBound: Long): List<Inbox> {
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val json = JSONObject().apply {
            put("userId", userId)
            put("createAfter", lowerBound)
            put("createBefore", uppderBound)
            put("limit", 500)
        }
        val body = RequestBody.create(mediaType, json.toString())
        // A null body makes the function return an empty list instead of an error.
        val data = api.getInboxData(body).body()

        val mapResults = { jsn: JSONObject ->
            val results = jsn.getJSONObject("result").getJSONArray("results")
            val inboxList = mutableListOf<Inbox>()
            for (i in 0 until results.length()) {
                val r: JSONObject = results[i] as JSONObject
                // A missing data object becomes an empty one, so the d.opt lookups below return
                // their defaults instead of failing.
                val d = r.optJSONObject("data") ?: JSONObject()
                val readList = mutableListOf<String>().apply {
                    r.optJSONArray("read")?.let { readJsonArray ->
                        for (i in 0 until readJsonArray.length()) {
                            add(readJsonArray[i] as String)
                        }
                    }
                }
                val objectId = r.optString("objectId")
                val createdAt = r.optString("createdAt").parseTimestamp()
                val updatedAt = r.optString("updatedAt").parseTimestamp()
                inboxList.add(
                    Inbox(
                        objectId, createdAt, updatedAt, userId, r.optString("action"),
                        r.optString("camera_id"),
                        d.optString("video_summary_id"),
                        d.optString("title", null), d.optString("title-loc-key", null),
                        d.optJSONArray("title-loc-args") ?: JSONArray(),
                        d.optString("body", null), d.optString("loc-key", null),
                        d.optJSONArray("loc-args") ?: JSONArray(),
                        readList.contains(userId), d.optString("link")
                    )
                )
            }
            inboxList
        }

        return if (data != null) {
            // Text that is not valid JSON, or a reply without result.results, throws a
            // JSONException to the caller.
            mapResults(JSONObject(data.string()))
        } else {
            emptyList()
        }
    }
}
