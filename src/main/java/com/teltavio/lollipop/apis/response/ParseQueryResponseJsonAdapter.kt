/*
 * Converts ParseQueryResponse<T> for a concrete T that is supplied at construction as a
 * one-element type array. A List<T> adapter is built from that type, so element conversion goes to
 * whatever adapter Moshi has for T. Reading requires results to be present and non-null, and other
 * names are skipped.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class ParseQueryResponseJsonAdapter<T>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<ParseQueryResponse<T>>() {

  init {
    // The types array must hold exactly one entry, the argument for T. Any other size throws
    // IllegalArgumentException before listAdapter is built.
    require(types.size == 1) {
        "TypeVariable mismatch: Expecting 1 type for generic type variables [T], " +
                "but received ${types.size}"
    }
  }

  override fun toString(): String =
      "GeneratedJsonAdapter(ParseQueryResponse)"

  private val options: JsonReader.Options = JsonReader.Options.of("results")

  /**
   * With types holding String, this asks Moshi for a List<String> adapter.
   */
  private val listAdapter: JsonAdapter<List<T>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, types[0]), emptySet(), "results")

  override fun fromJson(reader: JsonReader): ParseQueryResponse<T> {
    var results: List<T>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> results = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results",
                "results", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ParseQueryResponse<T>(
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ParseQueryResponse<T>?) {
    // Null input throws, while an empty list is written as an empty array.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    listAdapter.toJson(writer, value.results)
    writer.endObject()
  }
}
