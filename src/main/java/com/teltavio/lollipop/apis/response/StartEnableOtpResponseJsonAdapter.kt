/*
 * Converts StartEnableOtpResponse to and from a JSON object with one required "result" key,
 * handing the nested object to the Result adapter taken from Moshi. fromJson reads the keys, keeps
 * the last "result" value and skips any other name, then fails if "result" never appeared. toJson
 * writes just that key.
 */
package com.teltavio.lollipop.apis.response

import com.teltavio.lollipop.apis.response.StartEnableOtpResponse.Result
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "unchecked", "UNCHECKED_CAST")
class StartEnableOtpResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<StartEnableOtpResponse>() {
  private val options: Options = Options.of("result")

  private val resultAdapter: JsonAdapter<Result> =
      moshi.adapter(Result::class.java, emptySet(), "result")

  override fun fromJson(reader: JsonReader): StartEnableOtpResponse {
    var result: Result? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A literal null for "result" fails immediately, whereas a missing key fails only after
        // endObject.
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
    return StartEnableOtpResponse(
        result = result ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StartEnableOtpResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(StartEnableOtpResponse)"
}
