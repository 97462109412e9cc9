/*
 * Reads and writes the top-level highlights object and hands each list element to the Highlight
 * adapter that Moshi supplies. Only the results key is recognised and every other key is skipped.
 * Reading fails if results is missing or null, because that property has no default.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class HighlightsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<HighlightsResponse>() {
  private val options: Options = Options.of("results")

  /**
   * Resolved from Moshi once, when this adapter is built, as List<Highlight>, so how each element
   * is parsed depends on the Highlight adapter Moshi returns.
   */
  private val resultsAdapter: JsonAdapter<List<HighlightsResponse.Highlight>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      HighlightsResponse.Highlight::class.java), emptySet(), "results")

  override fun fromJson(reader: JsonReader): HighlightsResponse? {
    var results: List<HighlightsResponse.Highlight>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null throws at once rather than producing an empty list. If results appears
            // twice, the later list replaces the earlier one.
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
    // Throws only after the whole object has been consumed, so an unknown key that comes after
    // results never masks a missing results.
    return HighlightsResponse(
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: HighlightsResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    resultsAdapter.toJson(writer, value.results)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("HighlightsResponse").append(')')
  }
}
