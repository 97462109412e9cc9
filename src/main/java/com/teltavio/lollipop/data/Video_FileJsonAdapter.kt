/*
 * Converts Video.File to and from a JSON object with a single string key, url, by the same steps
 * as the other single-key adapters: unknown keys are skipped, url must be present and not null,
 * and writing emits only url.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Video_FileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Video.File>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    /**
     * The third argument only labels this field in error messages from the string adapter; it does
     * not choose which JSON key is read.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "url")

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("Video.File").append(')') }

    override fun fromJson(reader: JsonReader): Video.File {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Video.File(
                url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Video.File?) {
        // A null value cannot be written here; callers that need JSON null must go through
        // nullSafe(), which handles null before this method is reached.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
