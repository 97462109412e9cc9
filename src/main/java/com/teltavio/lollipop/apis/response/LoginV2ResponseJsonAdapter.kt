/*
 * Reads and writes the login reply's outer object and passes the nested result to the Result
 * adapter supplied by Moshi. Only the result key is read and all others are skipped. A missing or
 * null result makes the whole parse fail.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginV2ResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginV2Response>() {
  private val options: Options = Options.of("result")

  /**
   * Resolved once when this adapter is built and reused for every read and write.
   */
  private val resultAdapter: JsonAdapter<LoginV2Response.Result> =
      moshi.adapter(LoginV2Response.Result::class.java, emptySet(), "result")

  override fun fromJson(reader: JsonReader): LoginV2Response? {
    var result: LoginV2Response.Result? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null throws here. If result appears more than once, the last occurrence wins.
            result = resultAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("result", "result", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No default exists for result, so its absence throws here, after the object has been fully
    // consumed.
    return LoginV2Response(
        result = result ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: LoginV2Response?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value.result)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LoginV2Response").append(')')
  }
}
