/*
 * Converts VideoSummary.Date to and from a JSON object holding one string key, iso. Reading loops
 * over the object's names, keeps the last iso value seen and skips any other key; writing always
 * emits exactly that one key.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoSummary_DateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VideoSummary.Date>() {
    /**
     * Matching names against this prebuilt list lets selectName return 0 for iso and -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("iso")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "iso")

    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("VideoSummary.Date").append(')') }

    override fun fromJson(reader: JsonReader): VideoSummary.Date {
        var iso: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for iso throws here, while an absent key is caught after the
                // loop; a repeated iso key overwrites the earlier value.
                0 -> iso = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iso", "iso",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VideoSummary.Date(
                iso = iso ?: throw Util.missingProperty("iso", "iso", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: VideoSummary.Date?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iso")
        stringAdapter.toJson(writer, value.iso)
        writer.endObject()
    }
}
