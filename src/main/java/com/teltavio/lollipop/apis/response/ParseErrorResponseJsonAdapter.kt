/*
 * Converts ParseErrorResponse to and from JSON with separate Int and String adapters. Unlike the
 * MQTT adapters, reading tolerates missing fields by falling back to the defaults 0 and an empty
 * string. It still rejects an explicit JSON null for either field, and writing always emits both
 * code and error.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ParseErrorResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ParseErrorResponse>() {

  override fun toString(): String =
      "GeneratedJsonAdapter(ParseErrorResponse)"

  private val options: JsonReader.Options = JsonReader.Options.of("code",
      "error")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "errorMessage")

  override fun fromJson(reader: JsonReader): ParseErrorResponse {
    var code: Int? = null
    var errorMessage: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is code and 1 is error, following the options order; names outside it are skipped.
      when (reader.selectName(options)) {
        0 -> code =
            intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        1 -> errorMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorMessage", "error", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object holding only an error message yields code 0 with that message, and an empty object
    // yields 0 and an empty message.
    return ParseErrorResponse(
        code = code ?: 0,
        errorMessage = errorMessage ?: ""
    )
  }

  override fun toJson(writer: JsonWriter, value: ParseErrorResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("error")
    stringAdapter.toJson(writer, value.errorMessage)
    writer.endObject()
  }
}
