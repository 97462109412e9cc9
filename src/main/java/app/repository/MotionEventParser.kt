/*
 * Turns MessagingManager notes into motion events: each note's motion and noise values are read,
 * the noise is rounded to one decimal, and the camera id and both values go to every listener.
 */
package app.repository

import app.media.AppUtils
import messaging.MessagingManager
import org.json.JSONObject
import java.util.HashSet

object MotionEventParser: MessagingManager.NoteListener {

    @JvmField
    val listeners = HashSet<MotionListener>()

    fun interface MotionListener {
        fun onMotion(cameraId: String, motionStrength: Long, noiseLevel: Double)
    }

    override fun onNote(cameraId: String, json: JSONObject?) {
        val timeSec = json!!.optLong("timestampSec", System.currentTimeMillis() / 1000)
        // getLong and getDouble throw JSONException when the key is absent, so a note without
        // these keys reaches no listener.
        val motion = json.getLong("motion")
        val noise = json.getDouble("noise")
        val noiseLevel = AppUtils.roundToOneDecimal(noise)

        for (l in listeners) {
            l.onMotion(cameraId, motion, noiseLevel)
        }
    }
}
