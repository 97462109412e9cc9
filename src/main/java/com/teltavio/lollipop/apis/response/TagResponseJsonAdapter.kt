/*
 * Reads and writes the TagResponse wrapper object. Its single results key holds a list of
 * TagObject, parsed by the adapter obtained from Moshi for List<TagObject>. Unknown keys are
 * skipped, and results is required on read.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter of [TagResponse] with [Moshi].
 */
class TagResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TagResponse>() {

    private val options = JsonReader.Options.of(
        "results"
    )
    private val listAdapter = moshi.adapter<List<TagResponse.TagObject>>(
        Types.newParameterizedType(
            List::class.java,
            TagResponse.TagObject::class.java
        ), emptySet(), "results"
    )

    override fun toString() = "GeneratedJsonAdapter(TagResponse)"

    override fun fromJson(reader: JsonReader): TagResponse {
        var results: List<TagResponse.TagObject>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for results throws here, while a missing results key is caught after
                // the loop.
                0 -> results = listAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("results", "results", reader)
            }
        }
        reader.endObject()
        // results has no default, so a missing key throws a missing-property error instead of
        // building an empty response.
        return TagResponse(
            results ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: TagResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        listAdapter.toJson(writer, value.results)
        writer.endObject()
    }
}
