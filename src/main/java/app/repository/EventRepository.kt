/*
 * Keeps the local event table for a camera in step with the server and exposes it as LiveData.
 * refresh pages through server events ordered by updatedAt, each page starting after the newest
 * updatedAt already stored, inserts every page, and stops once a page comes back short of 500; it
 * then purges expired rows. request builds one page's query and turns each JSON result into an
 * Event, deriving a type bitmask and a corrected event time.
 */
package app.repository

import androidx.lifecycle.LiveData
import app.api.ServerApi
import app.manager.ParsePrimaryUserManager
import app.media.formatIsoDate
import app.media.parseIsoDate
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.data.EventDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class EventRepository(
    val apiClient: ParsePrimaryUserManager,
    val parseApi: ServerApi,
    val eventDao: EventDao
) {

    var refreshJob: Job? = null

    /** Live list of the camera's undeleted events whose type bits meet [type], oldest first. */
    fun getEvents(cameraId: String, type: Int): LiveData<List<Event>> = eventDao.getFilterEvents(cameraId, type)

    // fetch latest change from server
    suspend fun refresh(cameraId: String) {
        // Runs the DAO reads and writes and the server request on the IO dispatcher, off the
        // caller's thread.
        withContext(Dispatchers.IO) {
            // Loops while a page is full (500, the limit set in request); a shorter page means the
            // table has caught up. Example: 1,200 new events give pages of 500, 500 and 200, so
            // three requests.
            do {
                // The cursor is read back from the table on every pass, so each request starts
                // after the rows just inserted; an empty table gives 0 and fetches everything.
                val lastUpdate = eventDao.getLatestUpdateTime(cameraId) ?: 0L
                val result = request(cameraId, lastUpdate)
                eventDao.insertAll(result)
            } while (result.size == 500)
            // Runs only after every page succeeds; a failing request throws out of the loop,
            // leaving earlier pages inserted.
            eventDao.deleteExpired(cameraId, System.currentTimeMillis())
        }
    }

    /**
     * Fetches one page and throws a RuntimeException carrying the HTTP code and error body when
     * the response is unsuccessful.
     */
    private suspend fun request(cameraId: String, updatedAt: Long): List<Event> {
        // Query matches this camera's rows whose updatedAt is strictly after the cursor, sent as a
        // Date-typed value with an ISO string.
        val where =
            JSONObject().apply {
                put("camera_id", cameraId)
                val range =
                    JSONObject().apply {
                        put(
                            "\$gt",
                            JSONObject().apply {
                                put("__type", "Date")
                                put("iso", formatIsoDate(updatedAt))
                            }
                        )
                    }
                put("updatedAt", range)
            }
        val url = where.toString()
        // Ascending order makes the last row of each page the newest, which is what advances the
        // cursor in refresh.
        val order = "updatedAt"
        val limit = 500

        val response = parseApi.getEvents(query = url, order = order, limit = limit)
        if (!response.isSuccessful) throw RuntimeException("${response.code()} ${response.errorBody()?.string()}")
        val string = response.body()!!.string()
        val eventsJson = JSONObject(string).getJSONArray("results")
        val events = mutableListOf<Event>()
        for (i in 0 until eventsJson.length()) {
            val jEvent = eventsJson[i] as JSONObject

            var eventTime = jEvent.optLong("event_time")
            val createdAt = parseIsoDate(jEvent.optString("createdAt"))

            // An event created more than 7 days after its event time takes the creation time instead.
            val validInterval = 7 * 24 * 3600 * 1000
            // optLong gives 0 when event_time is missing, so the delta is large and createdAt is
            // used. Example: createdAt 8 days after event_time gives 691,200,000 ms, above
            // 604,800,000, so eventTime becomes createdAt.
            val delta = createdAt - eventTime
            if (delta > validInterval) eventTime = createdAt

            // The 7-day default is added to the already corrected eventTime, so this must stay
            // after that step.
            var expiredAt = jEvent.optJSONObject("expiredAt")
                ?.let { parseIsoDate(it.optString("iso")) } ?: (eventTime + (7 * 24 * 3600 * 1000))

            val params = jEvent.optJSONObject("param").optJSONArray("event_params")
            val id = jEvent.optString("objectId")
            val cameraId = jEvent.optString("camera_id")
            // Each event_type n from 1 to 7 sets bit n-1; other values are ignored and repeats
            // change nothing. Example: types 1 and 4 give 0x1 or 0x8 = 0x9, the bits getEvents
            // filters on.
            var eventType = 0
            for (j in 0 until params.length()) {
                val param = params[j] as JSONObject
                when (param.optInt("event_type")) {
                    1 -> eventType = eventType or 0x1
                    2 -> eventType = eventType or 0x2
                    3 -> eventType = eventType or 0x4
                    4 -> eventType = eventType or 0x8
                    5 -> eventType = eventType or 0x10
                    6 -> eventType = eventType or 0x20
                    7 -> eventType = eventType or 0x40
                }
            }
            val updatedAtMs = parseIsoDate(jEvent.optString("updatedAt"))
            val isDeleted = jEvent.optBoolean("delete_flag")
            val uploadFlag = jEvent.optInt("upload_flag")
            val previewUrl = jEvent.optJSONObject("preview_file")?.optString("url")
            val videoUrl = jEvent.optJSONObject("video_file")?.optString("url")
            // A missing read array is stored as an empty one.
            val read = jEvent.optJSONArray("read") ?: JSONArray()
            val isQueuedEvent = jEvent.optBoolean("queued_event")
            val event =
                Event(
                    id,
                    cameraId,
                    eventType,
                    eventTime,
                    createdAt,
                    updatedAtMs,
                    expiredAt,
                    isDeleted,
                    uploadFlag,
                    previewUrl,
                    videoUrl,
                    params,
                    read,
                    isQueuedEvent
                )
            events.add(event)
        }

        return events
    }
}
