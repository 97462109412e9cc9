/*
 * Converts DiaryCreationResponse to and from a JSON object with one key, result, whose value is
 * handed to the adapter Moshi resolves for DiaryCreationResult. fromJson skips every other key,
 * and a null or absent result both throw, so every returned response carries a result.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryCreationResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DiaryCreationResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    /**
     * Resolved once at construction and reused in both directions.
     */
    private val diaryCreationResultAdapter: JsonAdapter<DiaryCreationResult> =
        moshi.adapter(DiaryCreationResult::class.java, emptySet(), "result")

    override fun fromJson(reader: JsonReader): DiaryCreationResponse {
        var result: DiaryCreationResult? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A later duplicate result key replaces an earlier one.
                0 ->
                    result = diaryCreationResultAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("result", "result", reader)
            }
        }
        reader.endObject()
        // The result check runs only after the whole object has been consumed.
        return DiaryCreationResponse(
            result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryCreationResponse?) {
        // A null response is rejected instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        diaryCreationResultAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter")
            append('(')
            append("DiaryCreationResponse")
            append(')')
        }
}
