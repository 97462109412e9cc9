/*
 * Reads and writes PictureFile objects with the keys "name", "url" and "__type". fromJson gathers
 * the three values and tracks in a bit mask whether "__type" was present. It then builds the
 * object either through the plain constructor or through Kotlin's default-argument constructor, so
 * an absent "__type" falls back to "File". toJson always writes all three keys, including a
 * defaulted type.
 */
package com.teltavio.lollipop.apis.postbody

import com.teltavio.lollipop.apis.postbody.ParsePrimaryUserPostBody.ImageProfile.PictureFile
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ParsePrimaryUserPostBody_ImageProfile_PictureFileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PictureFile>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "url", "__type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  @Volatile
  private var constructorRef: Constructor<PictureFile>? = null

  override fun fromJson(reader: JsonReader): PictureFile {
    var name: String? = null
    var url: String? = null
    var type: String? = null
    // All bits start set, which means every defaultable parameter takes its default; bit 0x4
    // stands for type, the third parameter.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        2 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "__type",
              reader)
          _mask0 = _mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFFB is -1 with only 0x4 cleared, so this branch runs only when "__type" was read.
    // name and url have no defaults and still throw if missing.
    if (_mask0 == 0xFFFFFFFB.toInt()) {
      // Single-call constructor
      return PictureFile(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          url = url ?: throw Util.missingProperty("url", "url", reader),
          type = type as String
      )
    }
    // Reached when "__type" was absent. The mask stays -1 and bit 0x4 is set, so the constructor
    // replaces the null type with "File"; the trailing null fills the marker parameter.
    val localConstructor: Constructor<PictureFile> = this.constructorRef ?:
        PictureFile::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        name ?: throw Util.missingProperty("name", "name", reader),
        url ?: throw Util.missingProperty("url", "url", reader),
        type,
        _mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PictureFile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("__type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }

  override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("ParsePrimaryUserPostBody.ImageProfile.PictureFile").append(')')
  }
}
