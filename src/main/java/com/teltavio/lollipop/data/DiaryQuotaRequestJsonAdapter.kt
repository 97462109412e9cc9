/*
 * Maps DiaryQuotaRequest to and from a JSON object with the string keys camera_id and user_id.
 * fromJson takes the keys in any order, stores them in nullable locals and builds the request once
 * the object closes. toJson writes camera_id, then user_id.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryQuotaRequestJsonAdapter(moshi: Moshi) : JsonAdapter<DiaryQuotaRequest>() {

    /**
     * The order sets the indexes: 0 is camera_id and 1 is user_id, while unmatched keys give -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("camera_id", "user_id")

    /**
     * One String adapter reads and writes both fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "camera_id")

    override fun fromJson(reader: JsonReader): DiaryQuotaRequest {

        var camera_id: String? = null
        var user_id: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> camera_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("camera_id", "camera_id", reader)
                // A JSON null for either field throws unexpectedNull instead of storing null.
                1 -> user_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id", "user_id", reader)
                -1 -> {
                    reader.skipName()
                    // Other keys are skipped along with their values, including nested objects.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent field throws missingProperty, which names the property.
        return DiaryQuotaRequest(
                camera_id = camera_id ?: throw Util.missingProperty("camera_id", "camera_id", reader),
                user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryQuotaRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("camera_id")
        stringAdapter.toJson(writer, value.camera_id)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.user_id)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DiaryQuotaRequest)"
    }
}
