/*
 * Converts the nested image reference of a diary result to and from a JSON object whose keys
 * __type, name and url are all required strings. fromJson accepts the keys in any order through
 * one shared String adapter, ignores keys it does not know, and throws on an explicit null or a
 * missing key. toJson writes the three keys back in a fixed order. No state is kept beyond the
 * adapters built at construction.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryCreationResult_ImageJsonAdapter(moshi: Moshi) :
    JsonAdapter<DiaryCreationResult.Image>() {
    /**
     * Keys are matched exactly, with the two leading underscores in __type, and selectName returns
     * 0, 1 or 2 by this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("__type", "name", "url")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "__type")

    override fun fromJson(reader: JsonReader): DiaryCreationResult.Image {
        var __type: String? = null
        var name: String? = null
        var url: String? = null
        // Example: {"__type":"t","name":"n","url":"u","extra":1} fills all three fields and skips
        // extra, while the same object without url throws once the loop ends.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 ->
                    __type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("__type", "__type", reader)

                1 ->
                    name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)

                2 ->
                    url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("url", "url", reader)
            }
        }
        reader.endObject()
        return DiaryCreationResult.Image(
            __type = __type ?: throw Util.missingProperty("__type", "__type", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryCreationResult.Image?) {
        // Rejects null rather than writing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("__type")
        stringAdapter.toJson(writer, value.__type)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter")
            append('(')
            append("DiaryCreationResult.Image")
            append(')')
        }
}
