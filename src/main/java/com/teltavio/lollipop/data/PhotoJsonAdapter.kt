/*
 * Reads and writes a Photo as a JSON object, using a String, a nullable Photo.File and a Boolean
 * adapter from the given Moshi. fromJson matches each key by its index in options and stores the
 * value in a nullable local. Once the object closes, it checks that every required field was seen.
 * photo_file is the only field allowed to be null or absent. toJson writes all seven keys in a
 * fixed order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PhotoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Photo>() {
  /**
   * The positions 0 to 6 in this list are the cases matched in fromJson, so this order and the
   * when branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("objectId", "createdAt",
      "updatedAt", "camera_id", "photo_file", "favorite", "delete_flag")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val nullableFileAdapter: JsonAdapter<Photo.File?> =
      moshi.adapter(Photo.File::class.java, emptySet(), "photoFile")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "favorite")

  public override fun fromJson(reader: JsonReader): Photo {
    var objectId: String? = null
    var createdAt: String? = null
    var updatedAt: String? = null
    var cameraId: String? = null
    var photoFile: Photo.File? = null
    var favorite: Boolean? = null
    var deleteFlag: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with a null value fails here with unexpectedNull; a key that never appears
        // is caught after endObject by missingProperty.
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
              "objectId", reader)
        1 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "createdAt", reader)
        2 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
              "updatedAt", reader)
        3 -> cameraId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameraId",
              "camera_id", reader)
        // No null check, so a JSON null and an absent photo_file both leave photoFile null.
        4 -> photoFile = nullableFileAdapter.fromJson(reader)
        5 -> favorite = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favorite",
              "favorite", reader)
        6 -> deleteFlag = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deleteFlag",
              "delete_flag", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any required local still null here means its key never appeared, so construction fails
    // naming both names, e.g. cameraId and camera_id.
    return Photo(
        objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
        createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
        updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
        cameraId = cameraId ?: throw Util.missingProperty("cameraId", "camera_id", reader),
        photoFile = photoFile,
        favorite = favorite ?: throw Util.missingProperty("favorite", "favorite", reader),
        deleteFlag = deleteFlag ?: throw Util.missingProperty("deleteFlag", "delete_flag", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Photo?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value_.objectId)
    writer.name("createdAt")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.name("updatedAt")
    stringAdapter.toJson(writer, value_.updatedAt)
    writer.name("camera_id")
    stringAdapter.toJson(writer, value_.cameraId)
    writer.name("photo_file")
    // The photo_file name is always emitted; writing a null photoFile is left to the nullable
    // adapter and the writer.
    nullableFileAdapter.toJson(writer, value_.photoFile)
    writer.name("favorite")
    booleanAdapter.toJson(writer, value_.favorite)
    writer.name("delete_flag")
    booleanAdapter.toJson(writer, value_.deleteFlag)
    writer.endObject()
  }

  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Photo").append(')')
  }
}
