/*
 * Reads and writes an InspirePhraseResponse whose only key is "results"; the list is handed to a
 * Moshi list adapter, which decodes each element as an InspirePhrase. Other keys are skipped, and
 * a null or absent "results" throws, so an empty array is the only way to get a response with no
 * phrases.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class InspirePhraseResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<InspirePhraseResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("results")

    /**
     * Built from a parameterized List<InspirePhrase> type so that Moshi supplies the element
     * adapter for each entry.
     */
    private val listOfInspirePhraseAdapter: JsonAdapter<List<InspirePhrase>> =
            moshi.adapter<List<InspirePhrase>>(
                    Types.newParameterizedType(List::class.java,
                            InspirePhrase::class.java),
                    emptySet(),
                    "results")

    override fun fromJson(reader: JsonReader): InspirePhraseResponse? {
        var results: List<InspirePhrase>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null here throws at once instead of being treated like a missing key.
                    results = listOfInspirePhraseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results",
                            "results", reader)
                }
            }
        }
        reader.endObject()
        return InspirePhraseResponse(
                results = results ?: throw Util.missingProperty("results", "results", reader))
    }

    /**
     * A null response throws; wrap the adapter with nullSafe() to allow one.
     */
    override fun toJson(writer: JsonWriter, value: InspirePhraseResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        listOfInspirePhraseAdapter.toJson(writer, value.results)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(InspirePhraseResponse)"
    }
}
