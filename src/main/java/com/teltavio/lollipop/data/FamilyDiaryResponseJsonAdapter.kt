/*
 * Reads and writes the wrapper object whose single "results" key holds a list of FamilyDiary
 * entries. Each element is handled by the adapter moshi builds for List<FamilyDiary>. An exception
 * from any entry propagates, so one bad entry fails the whole response.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FamilyDiaryResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<FamilyDiaryResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("results")

    /**
     * Types.newParameterizedType keeps FamilyDiary as the element type, which a plain List class
     * would lose to erasure.
     */
    private val listOfFamilyDiaryAdapter: JsonAdapter<List<FamilyDiary>> = moshi.adapter(Types.newParameterizedType(List::class.java, FamilyDiary::class.java), emptySet(), "results")

    override fun fromJson(reader: JsonReader): FamilyDiaryResponse {
        var results: List<FamilyDiary>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> results = listOfFamilyDiaryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results", "results", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty array, "results": [], is valid and gives an empty list. Only an absent or null
        // "results" throws.
        return FamilyDiaryResponse(results = results
                ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FamilyDiaryResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        listOfFamilyDiaryAdapter.toJson(writer, value_.results)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FamilyDiaryResponse)"
    }
}
