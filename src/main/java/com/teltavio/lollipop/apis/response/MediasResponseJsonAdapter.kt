/*
 * Converts a MediasResponse to and from a JSON object that holds one results array, passing each
 * element to the list adapter that Moshi builds for a List of Media. Unknown keys are skipped, and
 * results is the only required key.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MediasResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MediasResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("results")

    /**
     * Because the type is parameterized, Moshi supplies a list adapter, which in turn uses the
     * Media adapter for each element.
     */
    private val mediaListAdapter: JsonAdapter<List<MediasResponse.Media>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    MediasResponse.Media::class.java), emptySet(), "results")

    override fun toString(): String = "GeneratedJsonAdapter(MediasResponse)"

    override fun fromJson(reader: JsonReader): MediasResponse {
        var results: List<MediasResponse.Media>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> results = mediaListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results",
                        "results", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing results key throws missingProperty here, while an explicit null was already
        // rejected as unexpectedNull inside the loop; an empty array is accepted.
        return MediasResponse(
                results ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MediasResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        mediaListAdapter.toJson(writer, value.results)
        writer.endObject()
    }
}
