/*
 * Reads and writes the camera pointer nested in schedule JSON as an object with one required
 * objectId string. Other keys are skipped when reading, and a null or absent objectId throws.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoSummarySchedule_PointerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoSummarySchedule.Pointer>() {
  private val options: JsonReader.Options = JsonReader.Options.of("objectId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("VideoSummarySchedule.Pointer").append(')') }

  /**
   * The value at this position must be an object; a bare string or null makes beginObject throw
   * rather than yield a Pointer.
   */
  override fun fromJson(reader: JsonReader): VideoSummarySchedule.Pointer? {
    reader.beginObject()
    var objectId: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
            "objectId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VideoSummarySchedule.Pointer(
        objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader)
    )
  }

  /**
   * Writes only objectId, so any keys skipped while reading are lost on a round trip.
   */
  override fun toJson(writer: JsonWriter, value_: VideoSummarySchedule.Pointer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value_.objectId)
    writer.endObject()
  }
}
