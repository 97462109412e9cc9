/*
 * Reads and writes FinishLoginV2Response, passing the "result" field to a ParsePrimaryUser adapter
 * obtained from Moshi when this adapter is built. fromJson scans the names, skips any other than
 * "result", and requires that field at the end because it has no default. toJson refuses a null
 * value and always writes the one field.
 */
package com.teltavio.lollipop.apis.response

import com.teltavio.lollipop.data.ParsePrimaryUser
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FinishLoginV2ResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FinishLoginV2Response>() {

    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val resultAdapter: JsonAdapter<ParsePrimaryUser> = moshi.adapter<ParsePrimaryUser>(ParsePrimaryUser::class.java, emptySet(), "result")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("FinishLoginV2Response").append(')')
    }

    override fun fromJson(reader: JsonReader): FinishLoginV2Response {
        var result: ParsePrimaryUser? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for result throws here. An absent result is caught after the
                    // loop by missingProperty instead.
                    result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and its value are both skipped, so extra fields in the reply never
                    // fail the parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {} leaves result null, so missingProperty is thrown rather than a response
        // being built.
        return FinishLoginV2Response(
            result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FinishLoginV2Response?) {
        // Callers writing nullable values must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value.result)

        writer.endObject()
    }
}
