/*
 * Maps DiarySignUrlRequest to and from a JSON object holding one array, files. A Moshi collection
 * adapter handles the list itself and applies FileBody's adapter to each element. This class only
 * manages the surrounding object and the required key.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DiarySignUrlRequestJsonAdapter(moshi: Moshi) : JsonAdapter<DiarySignUrlRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("files")
    /**
     * MutableList::class.java is java.util.List, so this builds the List<FileBody> type.
     */
    private val listOfFileBodyAdapter: JsonAdapter<List<FileBody>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, FileBody::class.java), emptySet(), "files")

    override fun fromJson(reader: JsonReader): DiarySignUrlRequest {

        var files: List<FileBody>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted and gives an empty list; only null or a missing key
                // fail.
                0 -> files = listOfFileBodyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("files", "files", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DiarySignUrlRequest(
                files = files ?: throw Util.missingProperty("files", "files", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiarySignUrlRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("files")
        // Each element is written through FileBody's adapter, in list order.
        listOfFileBodyAdapter.toJson(writer, value.files)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DiarySignUrlRequest)"
    }
}
