/*
 * Maps DiaryDate to and from a JSON object with two string fields. fromJson collects the fields in
 * any order into nullable locals and builds the object only after the whole object is read. toJson
 * always writes __type, then iso.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryDateJsonAdapter(moshi: Moshi) : JsonAdapter<DiaryDate>() {
    /**
     * selectName yields 0 for __type, 1 for iso and -1 otherwise, and the when branches depend on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("__type", "iso")

    /**
     * Both fields share this adapter, and a JSON null for either one throws unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "__type")

    override fun fromJson(reader: JsonReader): DiaryDate {

        var __type: String? = null
        var iso: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> __type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("__type", "__type", reader)
                1 -> iso = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iso", "iso", reader)
                -1 -> {
                    // Unknown keys are skipped, so extra fields never fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws missingProperty, and a repeated key keeps its last
        // value.
        return DiaryDate(
                __type = __type ?: throw Util.missingProperty("__type", "__type", reader),
                iso = iso ?: throw Util.missingProperty("iso", "iso", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryDate?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("__type")
        stringAdapter.toJson(writer, value.__type)
        writer.name("iso")
        stringAdapter.toJson(writer, value.iso)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DiaryDate)"
    }
}
