/*
 * Maps DiaryQuotaResponse to and from a JSON object whose result key holds a nested quota object.
 * Parsing of that nested object is handed to the DiaryQuota adapter obtained from Moshi, so its
 * field rules apply inside result.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryQuotaResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DiaryQuotaResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val diaryQuotaAdapter: JsonAdapter<DiaryQuota> = moshi.adapter(DiaryQuota::class.java, emptySet(), "result")

    override fun fromJson(reader: JsonReader): DiaryQuotaResponse {

        var result: DiaryQuota? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null under result throws unexpectedNull rather than yielding a response
                // without a quota.
                0 -> result = diaryQuotaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If result never appears, missingProperty is thrown; any other keys were already skipped.
        return DiaryQuotaResponse(
                result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryQuotaResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        diaryQuotaAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DiaryQuotaResponse)"
    }
}
