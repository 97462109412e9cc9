/*
 * Converts SavedAt to and from a JSON object holding "__type" and "iso" strings. fromJson reads
 * the keys in any order, maps index 0 to __type and 1 to iso per the options table, and ignores
 * other keys. It rejects a null value immediately and a missing key after the object ends. toJson
 * writes both keys in fixed order. Neither string's content is checked, so iso is not parsed as a
 * date here.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class SavedPhrase_SavedAtJsonAdapter(moshi: Moshi) : JsonAdapter<SavedPhrase.SavedAt>() {

    private val options = JsonReader.Options.of("__type", "iso")
    /**
     * One String adapter serves both fields.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "__type")

    override fun toString(): String {
        return "GeneratedJsonAdapter(SavedPhrase.SavedAt)"
    }

    override fun fromJson(reader: JsonReader): SavedPhrase.SavedAt {
        var __type: String? = null
        var iso: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> __type = stringAdapter.fromJson(reader) ?: throw unexpectedNull("__type", "__type", reader)
                1 -> iso = stringAdapter.fromJson(reader) ?: throw unexpectedNull("iso", "iso", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"iso":"x"} passes the loop, but throws missingProperty for __type here.
        return SavedPhrase.SavedAt(__type = __type ?: throw missingProperty("__type", "__type", reader),
                iso = iso ?: throw missingProperty("iso", "iso", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SavedPhrase.SavedAt?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("__type")
        stringAdapter.toJson(writer, value!!.__type)
        writer.name("iso")
        stringAdapter.toJson(writer, value!!.iso)
        writer.endObject()
    }
}
