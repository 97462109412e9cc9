/*
 * Reads and writes the top-level BabyPictureFile as a JSON object with the keys __type, name and
 * url. None of the fields has a default, so fromJson collects them into locals and calls the
 * constructor directly, without a mask or reflection.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BabyPictureFileJsonAdapter(moshi: Moshi) : JsonAdapter<BabyPictureFile>() {
  /**
   * Indexes 0 to 2 in this list match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("__type", "name", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "__type")

  override fun fromJson(reader: JsonReader): BabyPictureFile {
    var __type: String? = null
    var name: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null throws at once; a key that never appears throws when the object is built
        // below.
        0 -> __type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("__type", "__type", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
      }
    }
    reader.endObject()
    return BabyPictureFile(
        __type = __type ?: throw Util.missingProperty("__type", "__type", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  /**
   * Writes all three keys in declaration order. A null value is rejected, so callers with nullable
   * values need nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: BabyPictureFile?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("__type")
    stringAdapter.toJson(writer, value.__type)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BabyPictureFile").append(')') }
}
