/*
 * Reads and writes CameraVersion as a two-key JSON object for Moshi, using one shared String
 * adapter for both fields. Reading loops over the keys, fills locals by their name-table index,
 * skips unknown keys and builds the value once the object closes. Both keys are required. Writing
 * emits both keys in table order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated JSON adapter for [CameraVersion] **/
class CameraVersionJsonAdapter(moshi: Moshi) : JsonAdapter<CameraVersion>() {
    private val options: JsonReader.Options = JsonReader.Options.of("model", "latest_version")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
            "model")

    /**
     * Neither field has a default, so there is no mask and no reflection. A JSON null throws
     * unexpectedNull at once, and an absent key throws missingProperty after endObject.
     */
    override fun fromJson(reader: JsonReader): CameraVersion {
        reader.beginObject()
        var model: String? = null
        var latestVersion: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> model = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("model", "model", reader)
                1 -> latestVersion = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("latestVersion", "latest_version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CameraVersion(
                model = model ?:
                        throw Util.missingProperty("model", "model", reader),
                latestVersion = latestVersion ?:
                        throw Util.missingProperty("latestVersion", "latest_version", reader)
        )
    }

    /**
     * The output always holds exactly the two keys, with model first, and a null value throws
     * instead of writing null.
     */
    override fun toJson(writer: JsonWriter, value: CameraVersion?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("model")
        stringAdapter.toJson(writer, value.model)
        writer.name("latest_version")
        stringAdapter.toJson(writer, value.latestVersion)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CameraVersion)"
}
