/*
 * Converts a MediasResponse.Media.Date to and from a JSON object with one required iso string,
 * skipping any other keys. Date has no default, so there is no mask and no reflective constructor.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MediasResponse_Media_DateJsonAdapter(moshi: Moshi) :
        JsonAdapter<MediasResponse.Media.Date>() {
    private val options: JsonReader.Options = JsonReader.Options.of("iso")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "iso")

    override fun toString(): String = "GeneratedJsonAdapter(MediasResponse.Media.Date)"

    override fun fromJson(reader: JsonReader): MediasResponse.Media.Date {
        var iso: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for iso throws unexpectedNull at once; if the iso key is
                    // repeated, the last value is kept.
                    iso = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iso", "iso",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This runs after the object closes, so an object without iso, such as an empty {}, throws
        // missingProperty.
        return MediasResponse.Media.Date(
                iso ?: throw Util.missingProperty("iso", "iso", reader)
        )
    }

    /**
     * The string is written back unchanged, with no parsing or date checking in either direction.
     */
    override fun toJson(writer: JsonWriter, value: MediasResponse.Media.Date?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iso")
        stringAdapter.toJson(writer, value.iso)
        writer.endObject()
    }
}
