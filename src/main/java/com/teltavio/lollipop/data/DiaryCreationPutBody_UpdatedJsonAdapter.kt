/*
 * Maps the nested DiaryCreationPutBody.Updated type to a one-key JSON object holding "updatedAt".
 * fromJson ignores every other key, so an object with more fields still parses as long as
 * updatedAt is present and non-null. toJson writes only that key.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryCreationPutBody_UpdatedJsonAdapter(moshi: Moshi) :
    JsonAdapter<DiaryCreationPutBody.Updated>() {
    /**
     * With a single entry in options, selectName returns 0 for "updatedAt" and -1 for anything
     * else.
     */
    private val options = JsonReader.Options.of("updatedAt")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "updatedAt")
    override fun fromJson(reader: JsonReader): DiaryCreationPutBody.Updated {
        reader.beginObject()
        var updatedAt: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> updatedAt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well as the name; otherwise the next selectName
                    // would read the unknown key's value as a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without updatedAt, such as {}, gets here with a null local and throws
        // missingProperty.
        return DiaryCreationPutBody.Updated(
            updatedAt = updatedAt
                ?: throw Util.missingProperty("updatedAt", "updatedAt", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DiaryCreationPutBody.Updated?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DiaryCreationPutBody.Updated)"
    }
}
