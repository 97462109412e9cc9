/*
 * Holds one video summary read from JSON, along with local download and UI state, and maps a
 * playback position in the summary to a time in the source media. The frame_map string is parsed
 * into FrameMap entries on each access of frameMapList, and getTargetOffset scans those entries
 * from the end. filePath and showRunAnimation are mutable, while DIFF_CALLBACK compares items by
 * objectId and a few fields.
 */
package com.teltavio.lollipop.data

import androidx.recyclerview.widget.DiffUtil
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.util.MiscUtils
import org.json.JSONArray

@JsonClass(generateAdapter = true)
data class VideoSummary(
    val objectId: String,
    val updatedAt: String,
    @Json(name = "camera_id") val cameraId: String,
    @Json(name = "start_time_stamp") val startTimestamp: Long = Long.MAX_VALUE,
    @Json(name = "expiredAt") val expiredAt: Date,
    @Json(name = "delete_flag") val deleted: Boolean,
    @Json(name = "preview_file") val previewFile: File? = null,
    @Json(name = "lapse_video") val videoFile: File? = null,
    @Json(name = "read") val readUsers: List<String>,
    @Json(name = "frame_map") val frameMap: String? = null,
    @Json(name = "recommend_rank") val recommendRank: Int? = null,
    @Json(name = "published") val isPublished: Boolean? = null,
    // Downloaded video file path
    var filePath: String? = null,
    // The following variables are for UI
    var showRunAnimation: Boolean = true
) {

    @JsonClass(generateAdapter = true)
    data class File(val url: String)

    @JsonClass(generateAdapter = true)
    data class Date(val iso: String) {
        /**
         * Returns 0 when MiscUtils.parseIsoDate returns null.
         */
        val epoch: Long
            get() = MiscUtils.parseIsoDate(iso)?.time ?: 0L
    }

    @JsonClass(generateAdapter = true)
    data class FrameMap(
        val videoSummaryOffset: Float,
        val mediaUrl: String,
        val mediaFrameOffset: Long
    ) {
        /**
         * Takes the third '-'-separated part of mediaUrl as a number and adds the frame offset:
         * "a-b-1000" with offset 5 gives 1005; fewer parts or a non-numeric part throws.
         */
        val timestamp: Long
            get() = mediaUrl.split('-')[2].toLong() + mediaFrameOffset
    }

    /**
     * Expects a JSON array of [summaryOffset, [mediaUrl, frameOffset]] items; a null frameMap
     * gives an empty list, and any other shape throws a cast exception.
     */
    private val frameMapList: List<FrameMap> get() {
        val list = mutableListOf<FrameMap>()
        val jsonArray = JSONArray(frameMap ?: return list)
        for (i in 0 until jsonArray.length()) {
            val item = jsonArray[i] as JSONArray
            val mediaOffsetAndFrameOffset = item[1] as JSONArray
            list.add(
                FrameMap(
                videoSummaryOffset = (item[0] as Number).toFloat(),
                mediaUrl = mediaOffsetAndFrameOffset[0] as String,
                mediaFrameOffset = (mediaOffsetAndFrameOffset[1] as Number).toLong()
            ))
        }
        return list
    }

    /**
     * Get target offset to seek to. Return the offset in time stamp.
     * @param currentDuration current position of the summary playback.
     */
    fun getTargetOffset(currentDuration: Long): Long? {
        // Walk back from the last frame to the first one whose offset has been reached
        for (frameMap in frameMapList.reversed()) {
            // Example: entries at 0.0 and 2.5 with currentDuration 3000 check 2.5 first, 2500 ≤
            // 3000, so that entry's timestamp times 1000 is returned.
            if (frameMap.videoSummaryOffset * 1000 <= currentDuration) {
                return frameMap.timestamp * 1000
            }
        }
        // Returns null when the list is empty or currentDuration is below every scaled offset.
        return null
    }

    fun isDownloaded(): Boolean {
        // False when filePath is null or no file exists at that path.
        return filePath?.let { java.io.File(it).exists() } ?: false
    }

    companion object {

        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<VideoSummary>() {
            override fun areItemsTheSame(
                oldItem: VideoSummary, newItem: VideoSummary
            ): Boolean {
                return oldItem.objectId == newItem.objectId
            }

            override fun areContentsTheSame(
                oldItem: VideoSummary, newItem: VideoSummary
            ): Boolean {
                // Only these four fields count as content, so a change in readUsers or
                // showRunAnimation alone does not mark the item as changed.
                return oldItem.objectId == newItem.objectId &&
                        oldItem.previewFile == newItem.previewFile &&
                        oldItem.filePath == newItem.filePath &&
                        oldItem.deleted == newItem.deleted
            }

        }
    }
}
