/*
 * Converts VideoSummarySchedule to and from JSON with Moshi, where all six properties are required
 * and the JSON names equal the property names. fromJson collects values into nullable locals and
 * then calls the constructor, throwing missingProperty for any absent key. The nested camera
 * object goes through the Pointer adapter that Moshi supplies.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoSummaryScheduleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoSummarySchedule>() {
  /**
   * Key order fixes the selectName index that each when branch in fromJson matches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("objectId", "camera", "enable",
      "startUTCHour", "endUTCHour", "duration")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val pointerAdapter: JsonAdapter<VideoSummarySchedule.Pointer> =
      moshi.adapter(VideoSummarySchedule.Pointer::class.java, emptySet(), "camera")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enable")

  /**
   * One Int adapter serves startUTCHour, endUTCHour and duration, and no range check is applied
   * here, so an hour of 25 is accepted as is.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "startUTCHour")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("VideoSummarySchedule").append(')') }

  override fun fromJson(reader: JsonReader): VideoSummarySchedule? {
    reader.beginObject()
    var objectId: String? = null
    var enable: Boolean? = null
    var camera: VideoSummarySchedule.Pointer? = null
    var startUTCHour: Int? = null
    var endUTCHour: Int? = null
    var duration: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any key throws unexpectedNull immediately, before later keys are read;
        // no parameter has a default, so no mask is kept.
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId", reader)
        1 -> camera = pointerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("camera", "camera", reader)
        2 -> enable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enable", "enable", reader)
        3 -> startUTCHour = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startUTCHour", "startUTCHour", reader)
        4 -> endUTCHour = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endUTCHour", "endUTCHour", reader)
        5 -> duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No parameter has a default, so the primary constructor is called directly; if a key was
    // repeated, the last value read is the one used.
    return VideoSummarySchedule(
        objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
        camera = camera ?: throw Util.missingProperty("camera", "camera", reader),
        enable = enable ?: throw Util.missingProperty("enable", "enable", reader),
        startUTCHour = startUTCHour ?: throw Util.missingProperty("startUTCHour", "startUTCHour",
            reader),
        endUTCHour = endUTCHour ?: throw Util.missingProperty("endUTCHour", "endUTCHour", reader),
        duration = duration ?: throw Util.missingProperty("duration", "duration", reader)
    )
  }

  /**
   * Writes all six keys in options order so fromJson can read the output back; a null value must
   * be wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: VideoSummarySchedule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value_.objectId)
    writer.name("camera")
    pointerAdapter.toJson(writer, value_.camera)
    writer.name("enable")
    booleanAdapter.toJson(writer, value_.enable)
    writer.name("startUTCHour")
    intAdapter.toJson(writer, value_.startUTCHour)
    writer.name("endUTCHour")
    intAdapter.toJson(writer, value_.endUTCHour)
    writer.name("duration")
    intAdapter.toJson(writer, value_.duration)
    writer.endObject()
  }
}
