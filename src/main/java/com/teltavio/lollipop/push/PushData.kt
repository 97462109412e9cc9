/*
 * Holds a push notification payload that Moshi-generated adapters parse from JSON and that Android
 * passes between components as a Parcelable. The nested Alert gives the title and body either as
 * literal text or as a string-resource name with format arguments. localizeTitle and localizeBody
 * look up that resource and fall back to the literal text. getCategory maps the action to a fixed
 * category id. Parceling writes fields in a fixed order, and createFromParcel must read them back
 * in exactly that order.
 */
package com.teltavio.lollipop.push

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushData(
    val createTime: Long = System.currentTimeMillis(),
    var action: String,
    val alert: Alert,
    val cid: String? = null,
    val eid: String? = null,
    val eventTime: Long? = null,
    @Json(name = "video_summary_id") val videoSummaryId: String? = null,
    val link: String? = null,
    val files: List<File> = emptyList()
) : Parcelable {

    @JsonClass(generateAdapter = true)
    data class Alert(
        val title: String? = null,
        @Json(name = "title-loc-key") val titleName: String? = null,
        @Json(name = "title-loc-args") val titleArgs: List<String> = emptyList(),
        val body: String?,
        @Json(name = "loc-key") val textName: String? = null,
        @Json(name = "loc-args") val textArgs: List<String> = emptyList()
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(title)
            out.writeString(titleName)
            out.writeStringList(titleArgs)
            out.writeString(body)
            out.writeString(textName)
            out.writeStringList(textArgs)
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Android's
         * Parcelable lookup expects.
         */
        companion object CREATOR : Parcelable.Creator<Alert> {
            override fun createFromParcel(parcel: Parcel): Alert {
                val title = parcel.readString()
                val titleName = parcel.readString()
                // The list fields are non-null and are always written with writeStringList, so the
                // list read back is non-null and the assertion holds.
                val titleArgs = parcel.createStringArrayList()!!
                val body = parcel.readString()
                val textName = parcel.readString()
                val textArgs = parcel.createStringArrayList()!!

                return Alert(title, titleName, titleArgs, body, textName, textArgs)
            }

            override fun newArray(size: Int): Array<Alert?> {
                return arrayOfNulls(size)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class File(
        val url: String? = null
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<File> {
            override fun createFromParcel(parcel: Parcel): File {
                val url = parcel.readString()

                return File(url)
            }

            override fun newArray(size: Int): Array<File?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Resolves the body from the textName resource formatted with textArgs. For example, textArgs
     * ["Kitchen"] fills the resource's first placeholder. Without textName, or if the lookup
     * fails, the literal body is returned and may be null.
     */
    fun localizeBody(context: Context) = if (alert.textName != null) {
        resolveResource(context, alert.textName!!, alert.textArgs.toTypedArray(), alert.body)
    } else {
        alert.body
    }

    fun localizeTitle(context: Context) = if (alert.titleName != null) {
        resolveResource(context, alert.titleName!!, alert.titleArgs.toTypedArray(), alert.title)
    } else {
        alert.title
    }

    // Formats the string resource with the given name; returns the fallback if that fails
    private fun resolveResource(context: Context, resourceName: String, args: Array<out String>, fallback: String?): String? {
        val id: Int
        try {
            // getIdentifier returns 0 for an unknown name. getString(0) then throws, and so does a
            // format string whose placeholders don't fit args. Both cases are caught below and
            // return the fallback.
            id = context.resources.getIdentifier(resourceName, "string", context.packageName)
            return context.resources.getString(id, *args)
        } catch (e: Exception) {
            return fallback
        }
    }

    // Category id for this push's action
    fun getCategory(): String {
        // Matching is exact and case-sensitive. For example, "breathBabyLeave" gives
        // "0051_breath_normal", while an unlisted action such as "eventX" gives "0043_general".
        return when (action) {
            "crossDetectionEvent" -> "0011_crossing"
            "breathNotBreathing" -> "0050_no_breath"
            "breathNoBaby", "breathBabyLeave" -> "0051_breath_normal"
            "cryingEvent" -> "0010_crying"
            "noiseEvent" -> "0012_noise"
            "humidityEvent" -> "0022_humidity"
            "temperatureEvent" -> "0020_temperature"
            "airQualityEvent" -> "0021_air_quality"
            "cameraPermissionChanged", "shareCameraFromOther", "shareCameraFail" -> "0031_permission"
            "standbyModeChanged", "privacyModeChanged", "accountChanged" -> "0030_camera_settings"
            "newFeature" -> "0040_new_features"
            "cvrTimelapse" -> "0042_video_summary"
            "promotion" -> "0041_promotions"
            "cameraShareQuotaReduced" -> "0093_share_limit"
            else -> "0043_general"
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(createTime)
        out.writeString(action)
        // Alert is written inline with no presence marker because it is non-null. createFromParcel
        // reads it back at this same position.
        alert.writeToParcel(out, flags)
        out.writeString(cid)
        out.writeString(eid)
        // Writes a flag before the optional long. A null eventTime writes only 0, and eventTime
        // 1700 writes 1 and then 1700.
        if (eventTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(eventTime)
        }
        out.writeString(videoSummaryId)
        out.writeString(link)
        // Writes a count prefix so the reader knows how many File entries follow.
        out.writeInt(files.size)
        files.forEach { it.writeToParcel(out, flags) }
    }

    companion object CREATOR : Parcelable.Creator<PushData> {
        override fun createFromParcel(parcel: Parcel): PushData {
            val createTime = parcel.readLong()
            // action is written from a non-null property, so a well-formed parcel never yields
            // null here.
            val action = parcel.readString()!!
            val alert = Alert.CREATOR.createFromParcel(parcel)
            val cid = parcel.readString()
            val eid = parcel.readString()
            // Reads the flag first and reads the long only when the flag is non-zero, mirroring
            // writeToParcel.
            val eventTime = if (parcel.readInt() == 0) null else parcel.readLong()
            val videoSummaryId = parcel.readString()
            val link = parcel.readString()

            val count = parcel.readInt()
            val files = mutableListOf<File>()
            // When count is 0, the range 0..-1 is empty and files stays an empty list.
            for (i in 0..count - 1) {
                files.add(File.CREATOR.createFromParcel(parcel))
            }

            return PushData(createTime, action, alert, cid, eid, eventTime, videoSummaryId, link, files)
        }

        override fun newArray(size: Int): Array<PushData?> {
            return arrayOfNulls(size)
        }
    }
}
