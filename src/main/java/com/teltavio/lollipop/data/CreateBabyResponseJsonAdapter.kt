/*
 * Reads and writes the one-key JSON envelope around CreateBabyResult. fromJson keeps only the
 * "result" key, skips every other key, and hands the nested object to the adapter Moshi resolves
 * for CreateBabyResult. toJson writes that single key back.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateBabyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreateBabyResponse>() {
    private val options: Options =
        Options.of("result")

    /**
     * Because the lookup goes through Moshi, the nested record is parsed by whichever adapter
     * Moshi returns for CreateBabyResult.
     */
    private val createBabyResultAdapter: JsonAdapter<CreateBabyResult> =
        moshi.adapter(CreateBabyResult::class.java, emptySet(), "result")

    override fun fromJson(reader: JsonReader): CreateBabyResponse {
        var result: CreateBabyResult? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // "result": null fails immediately, while an envelope with no result key fails
                // later, when the response is built, with missingProperty.
                0 -> result = createBabyResultAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("result", "result", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Any key other than result is dropped here, together with its full value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CreateBabyResponse(
            result = result
                ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateBabyResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        createBabyResultAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CreateBabyResponse)"
}
