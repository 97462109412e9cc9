/*
 * Converts VideoSummary.FrameMap to and from a JSON object with three required keys: a float
 * videoSummaryOffset, a string mediaUrl and a long mediaFrameOffset. Each key has its own delegate
 * adapter, taken from the Moshi instance once at construction. fromJson routes each name to one of
 * them by its index in options and builds the object only after the whole JSON object is consumed.
 * The keys may arrive in any order, and toJson always writes them in the order listed.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoSummary_FrameMapJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VideoSummary.FrameMap>() {
    /**
     * The order of names here fixes the indexes 0, 1 and 2 tested in fromJson; reordering this
     * list without the when branches would put values into the wrong variables.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("videoSummaryOffset", "mediaUrl", "mediaFrameOffset")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.java,
        emptySet(), "videoSummaryOffset")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "mediaUrl")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
        emptySet(), "mediaFrameOffset")

    override fun toString(): String = buildString(54) {
            append("GeneratedJsonAdapter(").append("VideoSummary.FrameMap").append(')') }

    override fun fromJson(reader: JsonReader): VideoSummary.FrameMap {
        var videoSummaryOffset: Float? = null
        var mediaUrl: String? = null
        var mediaFrameOffset: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> videoSummaryOffset = floatAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("videoSummaryOffset", "videoSummaryOffset", reader)
                1 -> mediaUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaUrl",
                        "mediaUrl", reader)
                // A number that is not a whole value fitting in a Long, such as 1.5, makes the
                // Long adapter throw rather than round.
                2 -> mediaFrameOffset = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("mediaFrameOffset", "mediaFrameOffset", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked top to bottom, so an object with only mediaUrl reports
        // videoSummaryOffset as the missing property.
        return VideoSummary.FrameMap(
                videoSummaryOffset = videoSummaryOffset ?: throw
                        Util.missingProperty("videoSummaryOffset", "videoSummaryOffset", reader),
                mediaUrl = mediaUrl ?: throw Util.missingProperty("mediaUrl", "mediaUrl", reader),
                mediaFrameOffset = mediaFrameOffset ?: throw Util.missingProperty("mediaFrameOffset",
                        "mediaFrameOffset", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: VideoSummary.FrameMap?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("videoSummaryOffset")
        floatAdapter.toJson(writer, value.videoSummaryOffset)
        writer.name("mediaUrl")
        stringAdapter.toJson(writer, value.mediaUrl)
        writer.name("mediaFrameOffset")
        longAdapter.toJson(writer, value.mediaFrameOffset)
        writer.endObject()
    }
}
