/*
 * Converts a JSON object to and from a FileBody, whose four fields are all non-null strings.
 * fromJson collects each known key into a local slot, skips unknown keys and constructs the
 * FileBody only after the object ends. toJson writes the keys in the order cameraId, contentType,
 * name, usage.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FileBodyJsonAdapter(
        moshi: Moshi
) : JsonAdapter<FileBody>() {
    /**
     * The indices 0 to 3 that selectName returns follow this list, and the when branches below
     * rely on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cameraId", "contentType", "name", "usage")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "cameraId")

    override fun fromJson(reader: JsonReader): FileBody {
        // Null after the loop means the key was absent. A repeated key overwrites the earlier
        // value.
        var cameraId: String? = null
        var contentType: String? = null
        var name: String? = null
        var usage: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> cameraId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameraId", "cameraId", reader)

                1 -> contentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentType", "contentType", reader)

                // A present key with a null value, such as "name": null, fails here through
                // unexpectedNull rather than later as a missing property.
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)

                3 -> usage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usage", "usage", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName followed by skipValue consumes the unknown pair, so a key such as
                    // "size": 10 does not stop the loop.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For { "cameraId": "c1" } alone, the loop ends cleanly. missingProperty then throws for
        // contentType, because the arguments are checked in this order.
        return FileBody(
                cameraId = cameraId ?: throw Util.missingProperty("cameraId", "cameraId", reader),
                contentType = contentType ?: throw Util.missingProperty("contentType", "contentType", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                usage = usage ?: throw Util.missingProperty("usage", "usage", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FileBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cameraId")
        stringAdapter.toJson(writer, value_.cameraId)
        writer.name("contentType")
        stringAdapter.toJson(writer, value_.contentType)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("usage")
        stringAdapter.toJson(writer, value_.usage)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FileBody)"
    }
}
