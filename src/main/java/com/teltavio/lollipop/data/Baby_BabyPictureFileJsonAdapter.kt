/*
 * Reads and writes Baby.BabyPictureFile, the nested picture type with only a url, which
 * BabyJsonAdapter uses. url has a constructor default, so fromJson clears bit 0x1 of a mask when
 * it reads url. With the bit cleared it calls the constructor directly. Otherwise it finds
 * Kotlin's defaults constructor by reflection, caches it in constructorRef and uses the mask to
 * request the default.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class Baby_BabyPictureFileJsonAdapter(moshi: Moshi) : JsonAdapter<Baby.BabyPictureFile>()
    {
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

  @Volatile
  private var constructorRef: Constructor<Baby.BabyPictureFile>? = null

  override fun fromJson(reader: JsonReader): Baby.BabyPictureFile {
    var url: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          // Every key other than url is skipped with its value.
          reader.skipValue()
        }
        0 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
          mask0 = mask0 and 0x1.inv()
        }
      }
    }
    reader.endObject()
    // Example: an object without url leaves mask0 at -1, not 0xfffffffe, so the reflective branch
    // runs and url takes its default.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      Baby.BabyPictureFile(
          url = url as String
          )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          Baby.BabyPictureFile::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The null passed for url is replaced by the default because bit 0x1 is still set; the
      // trailing null fills the marker parameter.
      localConstructor.newInstance(
          url,
          mask0,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, value: Baby.BabyPictureFile?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("Baby.BabyPictureFile").append(')') }
}
