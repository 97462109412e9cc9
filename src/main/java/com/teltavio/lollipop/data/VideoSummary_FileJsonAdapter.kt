/*
 * Reads and writes VideoSummary.File as a JSON object whose only required key is url. fromJson
 * walks every name in the object, stores url and discards unknown keys with their values, then
 * builds the object; toJson writes url back.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoSummary_FileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VideoSummary.File>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "url")

    override fun toString(): String = buildString(49) {
            append("GeneratedJsonAdapter(").append("VideoSummary.File").append(')') }

    override fun fromJson(reader: JsonReader): VideoSummary.File {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped, or the reader would still sit
                    // on the value and the next selectName would fail.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For input {} url is still null here, so missingProperty throws rather than building a
        // File with no url.
        return VideoSummary.File(
                url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: VideoSummary.File?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
