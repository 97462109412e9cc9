/*
 * Reads and writes the wrapper object by hand. fromJson walks the object's keys, hands the results
 * array to a list adapter taken from the Moshi instance, and then builds the wrapper. toJson
 * writes the single results key back through that same list adapter.
 */
package com.teltavio.lollipop.apis.response

import com.teltavio.lollipop.apis.response.WellKnownTagResponse.WellKnownTagObject
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WellKnownTagResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WellKnownTagResponse>() {
  /**
   * selectName returns index 0 of these options for the results key and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  private val resultsAdapter: JsonAdapter<List<WellKnownTagObject>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WellKnownTagObject::class.java),
      emptySet(), "results")

  override fun fromJson(reader: JsonReader): WellKnownTagResponse {
    var results: List<WellKnownTagObject>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for results throws here instead of being stored.
        0 -> results =
            resultsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results", "results",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // results has no default in the data class, so an object without that key throws instead of
    // yielding an empty list.
    return WellKnownTagResponse(
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: WellKnownTagResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    resultsAdapter.toJson(writer, value.results)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("WellKnownTagResponse").append(')') }
}
