/*
 * Converts the SavedPhraseResponse wrapper to and from a JSON object whose only used key is
 * "results". fromJson scans the keys and gives the results array to a list adapter that parses
 * each element as a SavedPhrase. It skips any other key and fails if results is null or absent.
 * toJson writes the one key back.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class SavedPhraseResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SavedPhraseResponse>() {

    private val options = JsonReader.Options.of("results")
    private val listOfSavedPhraseAdapter = moshi.adapter<List<SavedPhrase>>(Types.newParameterizedType(List::class.java, SavedPhrase::class.java), emptySet(), "results")

    override fun toString(): String {
        return "GeneratedJsonAdapter(SavedPhraseResponse)"
    }

    override fun fromJson(reader: JsonReader): SavedPhraseResponse {
        var results: List<SavedPhrase>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted and yields an empty list; only a JSON null throws
                // here.
                0 -> results = listOfSavedPhraseAdapter.fromJson(reader) ?: throw unexpectedNull("results", "results", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The absence check runs after endObject; for example, {"count":3} parses without error
        // until here, then fails with missingProperty for results.
        return SavedPhraseResponse(results = results ?: throw missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SavedPhraseResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        listOfSavedPhraseAdapter.toJson(writer, value!!.results)
        writer.endObject()
    }
}
