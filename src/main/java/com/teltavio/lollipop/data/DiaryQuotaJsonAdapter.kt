/*
 * Maps DiaryQuota to and from a JSON object of two ints. One int adapter serves both quota and
 * today. fromJson accepts them in any order and rejects null or absent values, while toJson writes
 * quota, then today.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryQuotaJsonAdapter(moshi: Moshi) : JsonAdapter<DiaryQuota>() {

    /**
     * selectName returns 0 for quota, 1 for today and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("quota", "today")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "quota")

    override fun fromJson(reader: JsonReader): DiaryQuota {

        var quota: Int? = null
        var today: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> quota = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quota", "quota", reader)
                // For {"today": 3, "quota": 10} the loop sets today first and then quota, giving
                // DiaryQuota(10, 3).
                1 -> today = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("today", "today", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both values must have appeared, and a repeated key keeps its last value.
        return DiaryQuota(
                quota = quota ?: throw Util.missingProperty("quota", "quota", reader),
                today = today ?: throw Util.missingProperty("today", "today", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryQuota?) {
        if (value == null) {
            // A null value cannot be written here; wrap the adapter with nullSafe() to emit JSON
            // null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("quota")
        intAdapter.toJson(writer, value.quota)
        writer.name("today")
        intAdapter.toJson(writer, value.today)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DiaryQuota)"
    }
}
