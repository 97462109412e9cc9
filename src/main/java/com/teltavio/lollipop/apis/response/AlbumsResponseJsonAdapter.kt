/*
 * Reads and writes AlbumsResponse as a JSON object with a single results key, and hands the list
 * and its albums to the adapter Moshi supplies for List<Album>. Unknown keys are skipped. The
 * results key is required because the class gives it no default.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AlbumsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AlbumsResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("results")

    private val resultsAdapter: JsonAdapter<List<AlbumsResponse.Album>>

    init {
        // Builds the List<Album> type so that Moshi resolves a list adapter whose elements are
        // read by the adapter it holds for Album.
        val type = Types.newParameterizedType(
            List::class.java,
            AlbumsResponse.Album::class.java
        )
        resultsAdapter = moshi.adapter(type, emptySet(), "results")
    }

    override fun toString() = "GeneratedJsonAdapter(AlbumsResponse)"

    override fun fromJson(reader: JsonReader): AlbumsResponse {
        reader.beginObject()
        var results: List<AlbumsResponse.Album>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here rather than being treated as an absent
                    // key.
                    results = resultsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("results", "results", reader)
                }
            }
        }
        reader.endObject()
        // A body without a results key reaches this point with null and throws missingProperty, so
        // an empty object {} fails.
        return AlbumsResponse(
            results = results ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AlbumsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        resultsAdapter.toJson(writer, value.results)
        writer.endObject()
    }

}
