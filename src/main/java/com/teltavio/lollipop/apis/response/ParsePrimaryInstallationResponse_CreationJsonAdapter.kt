/*
 * Converts ParsePrimaryInstallationResponse.Creation to and from JSON. Both fields share one
 * String adapter. Reading skips unknown names, substitutes an empty string for any absent field
 * and throws on an explicit JSON null, while writing emits objectId then updatedAt.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ParsePrimaryInstallationResponse_CreationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ParsePrimaryInstallationResponse.Creation>() {

  override fun toString(): String =
      "GeneratedJsonAdapter(ParsePrimaryInstallationResponse.Creation)"

  private val options: JsonReader.Options = JsonReader.Options.of("objectId",
      "updatedAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  override fun fromJson(reader: JsonReader): ParsePrimaryInstallationResponse.Creation {
    var objectId: String? = null
    var updatedAt: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Branch numbers follow the options list: 0 is objectId, 1 is updatedAt and -1 is any other
      // name.
      when (reader.selectName(options)) {
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId", reader)
        1 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty string here may mean the field was missing or that the JSON held an empty value;
    // the two cannot be told apart afterward.
    return ParsePrimaryInstallationResponse.Creation(
        objectId = objectId ?: "",
        updatedAt = updatedAt ?: ""
    )
  }

  override fun toJson(writer: JsonWriter, value: ParsePrimaryInstallationResponse.Creation?) {
    // A null Creation throws; wrap with nullSafe to write JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("updatedAt")
    stringAdapter.toJson(writer, value.updatedAt)
    writer.endObject()
  }
}
