/*
 * Converts ParseResultStatusResponse to and from a JSON object with one required "result" key,
 * handing the nested object to the Result adapter obtained from Moshi. fromJson walks the keys,
 * keeps the last "result" value it sees and skips unknown names with their values. Once the object
 * is closed it fails if no "result" key was present. toJson writes the same single key.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "unchecked", "UNCHECKED_CAST")
class ParseResultStatusResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ParseResultStatusResponse>() {
  private val options: Options = Options.of("result")

  private val resultAdapter: JsonAdapter<ParseResultStatusResponse.Result> =
      moshi.adapter(ParseResultStatusResponse.Result::class.java, emptySet(), "result")

  override fun fromJson(reader: JsonReader): ParseResultStatusResponse {
    var result: ParseResultStatusResponse.Result? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here at once, while an absent key fails only after the whole
        // object has been read.
        0 -> result = resultAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("result", "result", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ParseResultStatusResponse(
        result = result ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ParseResultStatusResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ParseResultStatusResponse)"
}
