/*
 * Converts ParseResultStatusResponse.Result to and from JSON, where "status" is optional on input
 * and defaults to the empty string. fromJson records in a bit mask whether the key was read. If it
 * was, the plain constructor is called. Otherwise the object is built through Kotlin's defaults
 * constructor, found by reflection and cached, which supplies the default value.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "unchecked", "UNCHECKED_CAST")
class ParseResultStatusResponse_ResultJsonAdapter(moshi: Moshi) :
        JsonAdapter<ParseResultStatusResponse.Result>() {
  private val options: Options = Options.of("status")

  private val statusAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<ParseResultStatusResponse.Result>? = null

  override fun fromJson(reader: JsonReader): ParseResultStatusResponse.Result {
    var status: String? = null
    // Each set bit tells the defaults constructor to use that parameter's default, so starting at
    // -1 marks every parameter as defaulted.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = statusAdapter.fromJson(reader)
          if (status == null) {
            throw Util.unexpectedNull("status", "status", reader)
          }
          // Clears bit 0 so status is taken from the JSON value, turning -1 into 0xfffffffe.
          mask0 = (mask0 and 0xfffffffe.toInt())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe means status was read, so the plain constructor is enough; the only other value
    // reachable here is -1, meaning no "status" key was present.
    return if (mask0 == 0xfffffffe.toInt()) {
      ParseResultStatusResponse.Result(
          status = status as String
      )
    } else {
      val localConstructorRef = this.constructorRef
 ?: ParseResultStatusResponse.Result::class.java.getDeclaredConstructor(String::
          class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Arguments follow the defaults constructor's shape: each parameter, then the mask, then
      // null in the marker slot; a null status here is replaced by "".
      localConstructorRef.newInstance(
          status,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ParseResultStatusResponse.Result?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    statusAdapter.toJson(writer, value_.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ParseResultStatusResponse.Result)"
}
