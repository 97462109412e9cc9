/*
 * Converts a JSON object with the keys __type, name and url to and from an Image. fromJson reads
 * all three values with one String adapter and keeps them in local slots until the object closes,
 * then requires all three. toJson writes them back in the same fixed order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImageJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Image>() {
    /**
     * The order of these names fixes the indices 0 to 2 that fromJson matches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("__type", "name", "url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "__type")

    override fun fromJson(reader: JsonReader): Image {
        var __type: String? = null
        var name: String? = null
        var url: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty string such as "url": "" is accepted here. Only JSON null throws.
                0 -> __type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("__type", "__type", reader)

                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)

                2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Input such as {"__type":"x","name":"a"} reaches this point with url still null, so
        // missingProperty throws for url.
        return Image(
                __type = __type ?: throw Util.missingProperty("__type", "__type", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Image?) {
        // A null value throws instead of being written as JSON null. Callers that want null output
        // must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("__type")
        stringAdapter.toJson(writer, value_.__type)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Image)"
    }
}
