/*
 * Converts MediaData to and from a JSON object whose eight keys match the property names. fromJson
 * accepts the keys in any order and records in a bit mask which ones were present. It then builds
 * the object with the plain constructor if all eight arrived, or else with the reflective defaults
 * constructor, which it caches in constructorRef. toJson always writes all eight keys, so its
 * output reads back through the plain-constructor path.
 */
package com.teltavio.lollipop.data.ui

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MediaDataJsonAdapter(moshi: Moshi) : JsonAdapter<MediaData>() {
  /**
   * Index order here drives the selectName branches in fromJson: position 0 is objectId through
   * position 7 captureTimeInMillis, so reordering names means renumbering both the branches and
   * the mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("objectId", "albumId", "storyId",
      "thumbnailImageName", "thumbnailImageUrl", "originalImageName", "originalImageUrl",
      "captureTimeInMillis")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "objectId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(),
      "captureTimeInMillis")

  /**
   * Volatile so a constructor cached by one thread is seen by others; concurrent first misses may
   * each look it up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<MediaData>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MediaData)"

  override fun fromJson(reader: JsonReader): MediaData {
    var objectId: String? = null
    var albumId: String? = null
    var storyId: String? = null
    var thumbnailImageName: String? = null
    var thumbnailImageUrl: String? = null
    var originalImageName: String? = null
    var originalImageUrl: String? = null
    // Placeholder only: if the key is missing, the defaults constructor replaces it with the
    // current time from MediaData's default, not 0.
    var captureTimeInMillis: Long = 0L
    // Starts with all bits set; reading property i clears bit i, so set bits among the low eight
    // mark keys absent from the JSON. A repeated key overwrites the value and leaves its bit
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws here instead of falling back to the default, since the property is
          // non-nullable.
          objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
              "objectId", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          albumId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("albumId",
              "albumId", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          storyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storyId",
              "storyId", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          thumbnailImageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "thumbnailImageName", "thumbnailImageName", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          thumbnailImageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "thumbnailImageUrl", "thumbnailImageUrl", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          originalImageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "originalImageName", "originalImageName", reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          originalImageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "originalImageUrl", "originalImageUrl", reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          captureTimeInMillis = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "captureTimeInMillis", "captureTimeInMillis", reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property was read; otherwise the defaults constructor fills the missing ones.
    if (mask0 == 0xffffff00.toInt()) {
      // All eight bits cleared gives 0xffffff00, so each local was assigned and none of the casts
      // can fail.
      return MediaData(
          objectId = objectId as String,
          albumId = albumId as String,
          storyId = storyId as String,
          thumbnailImageName = thumbnailImageName as String,
          thumbnailImageUrl = thumbnailImageUrl as String,
          originalImageName = originalImageName as String,
          originalImageUrl = originalImageUrl as String,
          captureTimeInMillis = captureTimeInMillis
      )
    } else {
      // Example: JSON holding only objectId and captureTimeInMillis clears bits 0 and 7, leaving
      // mask0 at 0xffffff7e. Bits 1 to 6 stay set, so the constructor uses the defaults for the
      // other six strings, which become empty. The trailing Int and marker parameters select this
      // defaults constructor, and the null fills the marker slot.
      val localConstructor: Constructor<MediaData> = this.constructorRef ?:
          MediaData::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          objectId,
          albumId,
          storyId,
          thumbnailImageName,
          thumbnailImageUrl,
          originalImageName,
          originalImageUrl,
          captureTimeInMillis,
          mask0,
          null
          )
    }
  }

  /**
   * Null input throws rather than writing JSON null; every property is written, including those
   * still at their defaults.
   */
  override fun toJson(writer: JsonWriter, value_: MediaData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value_.objectId)
    writer.name("albumId")
    stringAdapter.toJson(writer, value_.albumId)
    writer.name("storyId")
    stringAdapter.toJson(writer, value_.storyId)
    writer.name("thumbnailImageName")
    stringAdapter.toJson(writer, value_.thumbnailImageName)
    writer.name("thumbnailImageUrl")
    stringAdapter.toJson(writer, value_.thumbnailImageUrl)
    writer.name("originalImageName")
    stringAdapter.toJson(writer, value_.originalImageName)
    writer.name("originalImageUrl")
    stringAdapter.toJson(writer, value_.originalImageUrl)
    writer.name("captureTimeInMillis")
    longAdapter.toJson(writer, value_.captureTimeInMillis)
    writer.endObject()
  }
}
