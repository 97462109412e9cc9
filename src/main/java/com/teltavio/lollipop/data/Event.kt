/*
 * Holds one camera event, with its type bit mask, timestamps, JSON parameter list and list of
 * reader ids, and turns it into display text. generateTitle picks the first enabled type bit in a
 * fixed order, reads the matching entry through getEventParam and formats a localized title, while
 * isDisplayF picks the temperature unit from a stored preference. writeToParcel and CREATOR must
 * use the same field order, with both JSON arrays carried as strings. isSelected is declared
 * outside the constructor, so it is left out of equals, copy and the parcel.
 */
package com.teltavio.lollipop.data

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.teltavio.lollipop.R
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import org.koin.java.KoinJavaComponent
import java.text.DateFormat
import org.json.JSONArray
import org.json.JSONObject

data class Event(
    val objectId: String,
    val cameraId: String,
    val type: Int,
    val eventTime: Long,
    val createTime: Long,
    val updateTime: Long,
    val expirationDate: Long,
    val deleteFlag: Boolean,
    val uploadFlag: Int,
    val imageUrl: String? = null,
    val videoUrl: String? = null,
    val eventParams: JSONArray,
    var read: JSONArray?,
    val isQueued: Boolean
) : Parcelable {
    var isSelected: Boolean = false

    /**
     * Scans eventParams in order and returns the first object whose event_type equals type, or
     * null if none match. optInt gives 0 for a missing key, so an entry without event_type matches
     * only type 0, and a non-object element makes the cast throw.
     */
    private fun getEventParam(type: Int): JSONObject? {
        for (i in 0 until eventParams.length()) {
            val event = eventParams[i] as JSONObject
            if (event.optInt("event_type") == type) {
                return event
            }
        }
        return null
    }

    /**
     * The branches run in a fixed order, so an event with several bits gets the title of the first
     * bit whose filter preference is on, and the empty string if none apply. For example, type 12
     * (noise 4 + temperature 8) gets the noise title unless the noise filter is off.
     */
    fun generateTitle(context: Context): String {
        var title = ""
        if (type and TYPE_CRYING > 0 && AppUtils.getBooleanPrefOrDefault(
                context,
                "EVENT_FILTER_CRYING",
                true
            )
        ) {
            title = context.getString(R.string.event_title_crying)
        } else if (type and TYPE_NOISE > 0 && AppUtils.getBooleanPrefOrDefault(
                context,
                "EVENT_FILTER_NOISE",
                true
            )
        ) {
            val params = getEventParam(3)
            // With no entry of event_type 3 the value is -1, but an entry lacking val gives NaN
            // from optDouble, which toInt turns into 0.
            val db = params?.optDouble("val")?.toFloat() ?: -1F
            title = context.getString(R.string.event_title_noise_format, db.toInt())
        } else if (type and TYPE_AIR_QUALITY > 0 && AppUtils.getBooleanPrefOrDefault(
                context,
                "EVENT_FILTER_AIR_QUALITY",
                true
            )
        ) {
            val params = getEventParam(5)
            val index = params?.optDouble("val")?.toFloat() ?: -1F
            // Readings of 600 or more count as bad and anything lower, including the -1 fallback,
            // as good; this local type shadows the property.
            val type =
                if (index >= 600) context.resources.getString(R.string.air_quality_bad_text) else context.resources.getString(
                    R.string.air_quality_good_text
                )
            title = context.getString(R.string.event_title_air_quality, type)
        } else if (type and TYPE_TEMPERATURE > 0 && AppUtils.getBooleanPrefOrDefault(
                context,
                "EVENT_FILTER_TEMPERATURE",
                true
            )
        ) {
            val params = getEventParam(4)
            val minIndex = params?.optDouble("thresholdLow")?.toFloat() ?: -1F
            val index = params?.optDouble("val")?.toFloat() ?: -1F
            // The threshold is compared in Celsius; only the shown value is converted
            val displayIndex =
                if (isDisplayF(context)) AppUtils.celsiusToFahrenheit(index) else index
            // A reading below thresholdLow is too cold and anything else too hot, so if both keys
            // are missing, -1 < -1 is false and the title says too hot. For example, val 16 with
            // thresholdLow 18 gives too cold, and toInt truncates the displayed value.
            title = if (index < minIndex)
                context.getString(if (isDisplayF(context)) R.string.event_title_too_cold_f else R.string.event_title_too_cold_c, displayIndex.toInt())
            else
                context.getString(if (isDisplayF(context)) R.string.event_title_too_hot_f else R.string.event_title_too_hot_c, displayIndex.toInt())
        } else if (type and TYPE_HUMIDITY > 0 && AppUtils.getBooleanPrefOrDefault(
                context,
                "EVENT_FILTER_HUMIDITY",
                true
            )
        ) {
            val params = getEventParam(6)
            val minIndex = params?.optDouble("thresholdLow")?.toFloat() ?: -1F
            val index = params?.optDouble("val")?.toFloat() ?: -1F
            // A reading equal to the threshold counts as too humid; for example, val 30 with
            // thresholdLow 40 gives the too dry title with 30.
            title = if (index < minIndex)
                context.getString(R.string.event_title_too_dry, index.toInt())
            else
                context.getString(R.string.event_title_too_humid, index.toInt())
        } else if (type and TYPE_CROSSING > 0 && AppUtils.getBooleanPrefOrDefault(
                context,
                "EVENT_FILTER_CROSSING",
                true
            )
        ) {
            title = context.getString(R.string.event_title_crossing)
        } else if (type and TYPE_BREATHING > 0 && AppUtils.getBooleanPrefOrDefault(
                context,
                "EVENT_FILTER_BREATHING",
                true
            )
        ) {
            title = context.getString(R.string.breathing_title)
        }

        return title
    }

    /**
     * The unit is stored as a string, where "2" selects Fahrenheit and the default "1" does not; a
     * non-numeric stored value makes toInt throw.
     */
    fun isDisplayF(context: Context): Boolean {
        val tempPref = AppUtils.getStringPrefOrDefault(context, "settings_temp_unit", "1")
        return tempPref.toInt() == 2
    }

    fun getEventTimeString(): String {
        // Compares the formatted dates in the default locale and time zone, so two times on the
        // same calendar day match even hours apart.
        return if (DateFormat.getDateInstance().format(System.currentTimeMillis()) == DateFormat.getDateInstance()
                .format(eventTime)
        ) {
            // Same day: show the time only
            DateFormat.getTimeInstance().format(eventTime)
        } else {
            DateFormat.getDateTimeInstance().format(eventTime)
        }
    }

    /**
     * Looks up the user manager from Koin on every call and returns false when read is null or
     * holds no entry equal to the current user's objectId.
     */
    fun isUserRead(): Boolean {
        if (read != null) {
            val userManager: ParsePrimaryUserManager =
                KoinJavaComponent.get<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java, null, null)
            for (i in 0 until read!!.length()) {
                if (read!!.get(i) == userManager.currentUser?.objectId)
                    return true
            }
        }
        return false
    }

    /**
     * Booleans go out as 1 or 0, and a null read list is written as the text "null", which CREATOR
     * turns back into null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(objectId)
        parcel.writeString(cameraId)
        parcel.writeInt(type)
        parcel.writeLong(eventTime)
        parcel.writeLong(createTime)
        parcel.writeLong(updateTime)
        parcel.writeLong(expirationDate)
        parcel.writeInt(if (deleteFlag) 1 else 0)
        parcel.writeInt(uploadFlag)
        parcel.writeString(imageUrl)
        parcel.writeString(videoUrl)
        // The parameter array travels as JSON text and is rebuilt with JSONArray on read, which
        // throws if the text is not valid.
        parcel.writeString(eventParams.toString())
        parcel.writeString(read.toString())
        parcel.writeInt(if (isQueued) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Values for uploadFlag, which nothing in this class reads.
         */
        const val FLAG_UPLOAD_ALL = 0
        const val FLAG_UPLOAD_TEXT = 1
        const val FLAG_UPLOAD_PRIVACY = 2

        /**
         * Each type is its own bit, so one event's type can combine several, for example
         * TYPE_NOISE or TYPE_TEMPERATURE = 12.
         */
        const val TYPE_CRYING = 1 shl 0
        const val TYPE_CROSSING = 1 shl 1
        const val TYPE_NOISE = 1 shl 2
        const val TYPE_TEMPERATURE = 1 shl 3
        const val TYPE_AIR_QUALITY = 1 shl 4
        const val TYPE_HUMIDITY = 1 shl 5
        const val TYPE_BREATHING = 1 shl 6

        @JvmField
        val CREATOR = object : Parcelable.Creator<Event> {
            override fun createFromParcel(parcel: Parcel): Event {
                // Reads must follow writeToParcel's order exactly, and orEmpty turns a null id
                // into the empty string.
                return Event(
                    parcel.readString().orEmpty(),
                    parcel.readString().orEmpty(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt() == 1,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    JSONArray(parcel.readString()),
                    // A missing read list is written as "null"
                    parcel.readString()?.takeIf { it != "null" }?.let { JSONArray(it) },
                    parcel.readInt() == 1
                )
            }

            override fun newArray(size: Int): Array<Event?> {
                return arrayOfNulls(size)
            }
        }
    }
}
