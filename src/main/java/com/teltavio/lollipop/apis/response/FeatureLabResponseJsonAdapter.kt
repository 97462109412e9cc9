/*
 * Reads and writes FeatureLabResponse, passing the "results" array to a list adapter that Moshi
 * builds for FeatureLabObject elements. results has no default, so fromJson needs no mask or
 * reflective constructor. It only checks at the end that the field was seen. Unknown names are
 * skipped, and toJson always writes the one field.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FeatureLabResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeatureLabResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("results")

    private val resultsAdapter: JsonAdapter<List<FeatureLabResponse.FeatureLabObject>> =
        moshi.adapter<List<FeatureLabResponse.FeatureLabObject>>(Types.newParameterizedType(List::class.java, FeatureLabResponse.FeatureLabObject::class.java),
            emptySet(), "results")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("FeatureLabResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): FeatureLabResponse {
        var results: List<FeatureLabResponse.FeatureLabObject>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws unexpectedNull. This is a different error from the
                    // missingProperty thrown below when the name never appears at all.
                    results = resultsAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("results", "results", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"other":1} skips the unknown name and leaves results null, so missingProperty
        // is thrown.
        return FeatureLabResponse(
            results = results ?:
            throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FeatureLabResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        resultsAdapter.toJson(writer, value.results)
        writer.endObject()
    }
}
