/*
 * Converts between JSON objects holding a single "result" array and LikePhraseBatchResponse. Both
 * reading and writing pass the array through one list adapter that Moshi builds for
 * LikePhraseBatch, so that adapter decides the JSON shape of each batch.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LikePhraseBatchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LikePhraseBatchResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "result"
    )
    /**
     * Built once when this adapter is constructed and reused for every read and write.
     */
    private val listOfNullableLikePhraseBatchAdapter:
            JsonAdapter<List<LikePhraseBatch>> =
        moshi.adapter<List<LikePhraseBatch>>(
            Types.newParameterizedType(List::class.java,
                LikePhraseBatch::class.java),
            emptySet(), "result")

    override fun fromJson(reader: JsonReader): LikePhraseBatchResponse? {
        var result: List<LikePhraseBatch>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for "result" and -1 for any other key; if "result" appears
            // twice, the later array replaces the earlier one.
            when (reader.selectName(options)) {
                0 -> result = listOfNullableLikePhraseBatchAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A body with no "result" key fails here, and an explicit null has already failed inside
        // the loop, so a returned response always holds a non-null list.
        return LikePhraseBatchResponse(
            result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LikePhraseBatchResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        listOfNullableLikePhraseBatchAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("LikePhraseBatchResponse").append(')')
        }
}
