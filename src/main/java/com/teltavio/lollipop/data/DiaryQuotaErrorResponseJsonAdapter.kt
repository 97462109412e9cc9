/*
 * Maps DiaryQuotaErrorResponse to and from a JSON object with an int code and a string error.
 * fromJson scans the keys in any order, keeps the values in nullable locals and constructs the
 * result after endObject. toJson writes code, then error.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryQuotaErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DiaryQuotaErrorResponse>() {

    /**
     * Index 0 is code and index 1 is error, matching the when branches below; any other key gives
     * -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "error")

    /**
     * This adapter is for primitive int, so a non-integer value such as 1.5 makes it throw.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "error")

    override fun fromJson(reader: JsonReader): DiaryQuotaErrorResponse {

        var code: Int? = null
        var error: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> error = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error", reader)
                -1 -> {
                    reader.skipName()
                    // Keys other than code and error are read past and dropped.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing code or error throws missingProperty, so both fields are required even though
        // their order in the JSON is free.
        return DiaryQuotaErrorResponse(
                code = code ?: throw Util.missingProperty("code", "code", reader),
                error = error ?: throw Util.missingProperty("error", "error", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryQuotaErrorResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("error")
        stringAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DiaryQuotaErrorResponse)"
    }
}
