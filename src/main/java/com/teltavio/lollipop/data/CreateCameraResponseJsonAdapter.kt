/*
 * Converts CreateCameraResponse to and from JSON by delegating the one "result" field to Moshi's
 * CreateCameraResult adapter. fromJson skips every other key and throws if "result" is null or
 * absent. toJson rejects a null response and writes only the "result" key.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateCameraResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateCameraResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    /**
     * Moshi resolves the nested adapter here, so every CreateCameraResult field rule applies while
     * this response is read.
     */
    private val createCameraResultAdapter: JsonAdapter<CreateCameraResult> =
        moshi.adapter(CreateCameraResult::class.java, emptySet(), "result")

    override fun toString(): String = "GeneratedJsonAdapter(CreateCameraResponse)"

    override fun fromJson(reader: JsonReader): CreateCameraResponse {
        var result: CreateCameraResult? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null under "result" throws here. A missing "result" key throws at
                // construction instead.
                0 -> result = createCameraResultAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("result", "result", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CreateCameraResponse(
            result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateCameraResponse?) {
        if (value == null) {
            // Null responses are not written. Wrap the adapter in nullSafe() to allow them.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        createCameraResultAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
