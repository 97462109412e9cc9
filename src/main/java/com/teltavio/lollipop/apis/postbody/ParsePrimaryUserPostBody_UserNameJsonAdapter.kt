/*
 * Reads and writes UserName as {"name": ...}. fromJson requires a non-null string under "name",
 * ignores other keys and uses the last "name" if it is repeated. toJson writes only that key.
 */
package com.teltavio.lollipop.apis.postbody

import com.teltavio.lollipop.apis.postbody.ParsePrimaryUserPostBody.UserName
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ParsePrimaryUserPostBody_UserNameJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserName>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun fromJson(reader: JsonReader): UserName {
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null for "name" fails here with the reader's path; a missing key fails only at the
        // constructor call after endObject.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserName(
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserName?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }

  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("ParsePrimaryUserPostBody.UserName").append(')')
  }
}
