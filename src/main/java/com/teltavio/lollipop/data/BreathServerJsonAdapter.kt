/*
 * Reads and writes BreathServer as a JSON object with camera_id and breath_on. Neither field has a
 * default, so fromJson fills two nullable locals and calls the constructor directly, while toJson
 * writes both keys in order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BreathServerJsonAdapter(moshi: Moshi) : JsonAdapter<BreathServer>() {
  private val options: JsonReader.Options = JsonReader.Options.of("camera_id", "breath_on")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "camera_id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "breath_on")

  override fun fromJson(reader: JsonReader): BreathServer {
    var camera_id: String? = null
    // Nullable, so a key that never appears can be told apart from false and reported as missing.
    var breath_on: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> camera_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("camera_id", "camera_id",
            reader)
        // A JSON null for breath_on throws rather than becoming false.
        1 -> breath_on = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("breath_on", "breath_on",
            reader)
      }
    }
    reader.endObject()
    return BreathServer(
        camera_id = camera_id ?: throw Util.missingProperty("camera_id", "camera_id", reader),
        breath_on = breath_on ?: throw Util.missingProperty("breath_on", "breath_on", reader)
    )
  }

  /**
   * A null value is rejected; callers with nullable values wrap the adapter in nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: BreathServer?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("camera_id")
    stringAdapter.toJson(writer, value.camera_id)
    writer.name("breath_on")
    booleanAdapter.toJson(writer, value.breath_on)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("BreathServer").append(')') }
}
