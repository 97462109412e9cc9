/*
 * A Moshi adapter that reads and writes SavedAt as a JSON object with the keys __type and iso,
 * using one shared String adapter. Reading accepts the keys in any order, and the object is built
 * only after the closing brace. Writing emits both keys in a fixed order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [SavedAt].
 */
internal class SavedAtJsonAdapter(moshi: Moshi) : JsonAdapter<SavedAt>() {
    /**
     * selectName returns 0 for __type and 1 for iso, which matches the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("__type", "iso")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "__type")

    override fun fromJson(reader: JsonReader): SavedAt {
        var __type: String? = null
        var iso: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here at once, unlike a missing key, which fails
                    // after the loop.
                    __type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("__type",
                        "__type", reader)
                }
                1 -> {
                    iso = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iso", "iso",
                        reader)
                }
                else -> {
                    // selectName leaves an unmatched name unread, so the name must be skipped
                    // before its value; this tolerates unknown keys.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the last value wins, because each branch overwrites its local.
        return SavedAt(
            __type = __type ?: throw Util.missingProperty("__type", "__type", reader),
            iso = iso ?: throw Util.missingProperty("iso", "iso", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SavedAt?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("__type")
        stringAdapter.toJson(writer, value_.__type)
        writer.name("iso")
        stringAdapter.toJson(writer, value_.iso)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter").append('(').append("SavedAt").append(')')
    }
}
