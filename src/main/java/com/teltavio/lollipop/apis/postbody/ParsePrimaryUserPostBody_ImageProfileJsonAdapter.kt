/*
 * Reads and writes ImageProfile as a JSON object with one required "picture_file" key. The nested
 * value is handed to the PictureFile adapter that Moshi supplies. fromJson accepts keys in any
 * order, keeps the last "picture_file" it sees and skips any other key together with its value. It
 * checks that the key appeared only after the closing brace. toJson always writes exactly that one
 * key.
 */
package com.teltavio.lollipop.apis.postbody

import com.teltavio.lollipop.apis.postbody.ParsePrimaryUserPostBody.ImageProfile
import com.teltavio.lollipop.apis.postbody.ParsePrimaryUserPostBody.ImageProfile.PictureFile
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ParsePrimaryUserPostBody_ImageProfileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ImageProfile>() {
  private val options: JsonReader.Options = JsonReader.Options.of("picture_file")

  /**
   * Looked up once when this adapter is built, so Moshi must be able to supply a PictureFile
   * adapter at that point.
   */
  private val pictureFileAdapter: JsonAdapter<PictureFile> = moshi.adapter(
    PictureFile::class.java, emptySet(), "pictureFile")

  override fun fromJson(reader: JsonReader): ImageProfile {
    var pictureFile: PictureFile? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null here throws at once, while an absent key is caught only after
        // endObject.
        0 -> pictureFile = pictureFileAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("pictureFile", "picture_file", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ImageProfile(
        pictureFile = pictureFile
            ?: throw Util.missingProperty("pictureFile", "picture_file", reader)
    )
  }

  /**
   * Passing null throws; a caller that needs to write null must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ImageProfile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("picture_file")
    pictureFileAdapter.toJson(writer, value_.pictureFile)
    writer.endObject()
  }

  override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("ParsePrimaryUserPostBody.ImageProfile").append(')')
  }
}
