/*
 * Converts LikePhraseBatchRequest to and from a JSON object whose only recognised key is requests.
 * It reads and writes the items through a list adapter that Moshi resolves for
 * LikePhraseBatchItem.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LikePhraseBatchRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LikePhraseBatchRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("requests")

    /**
     * Each element goes through the adapter Moshi finds for LikePhraseBatchItem, so one bad item
     * fails the whole request.
     */
    private val listOfLikePhraseBatchItemAdapter: JsonAdapter<List<LikePhraseBatchItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, LikePhraseBatchItem::class.java),
                    emptySet(), "requests")

    override fun fromJson(reader: JsonReader): LikePhraseBatchRequest {
        var requests: List<LikePhraseBatchItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // requests must be present and non-null, though an empty array is accepted and
                // gives an empty list.
                0 -> requests = listOfLikePhraseBatchItemAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("requests", "requests", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LikePhraseBatchRequest(
                requests = requests ?: throw Util.missingProperty("requests", "requests", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LikePhraseBatchRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output always has the shape {"requests": [...]}, with items in list order.
        writer.beginObject()
        writer.name("requests")
        listOfLikePhraseBatchItemAdapter.toJson(writer, value_.requests)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LikePhraseBatchRequest)"
}
