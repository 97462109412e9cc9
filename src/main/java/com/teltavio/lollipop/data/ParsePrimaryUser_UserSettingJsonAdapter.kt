/*
 * Converts a ParsePrimaryUser.UserSetting to and from a JSON object whose only used key is
 * objectId, with a String adapter taken from the Moshi passed in. fromJson skips any other key. If
 * objectId was read, it calls the ordinary constructor. If objectId never appeared, it calls a
 * reflected constructor that takes a bit mask of parameters to default. That constructor is looked
 * up once and kept in constructorRef. toJson always writes the single objectId entry and throws on
 * a null value.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParsePrimaryUser_UserSettingJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ParsePrimaryUser.UserSetting>() {
  private val options: JsonReader.Options = JsonReader.Options.of("objectId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  /**
   * Volatile so a constructor cached by one thread is seen by others; if two threads race, the
   * lookup simply runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<ParsePrimaryUser.UserSetting>? = null

  public override fun fromJson(reader: JsonReader): ParsePrimaryUser.UserSetting {
    var objectId: String? = null
    // Bit 0 is cleared once objectId has been read; a set bit means "use the default value".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here fails at once, unlike a missing key, which only leaves the bit set.
          objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
              "objectId", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2 is -1 with bit 0 cleared, so objectId was read and the plain constructor applies; an
    // empty object {} leaves mask0 at -1 and takes the else branch.
    if (mask0 == -2) {
      return ParsePrimaryUser.UserSetting(
          objectId = objectId as String
      )
    } else {
      // Missing properties fall back to their defaults through the synthetic constructor.
      val localConstructor: Constructor<ParsePrimaryUser.UserSetting> = this.constructorRef
          ?: ParsePrimaryUser.UserSetting::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // objectId is still null on this path, and mask0 tells the constructor to default that
      // parameter.
      return localConstructor.newInstance(
          objectId,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ParsePrimaryUser.UserSetting?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value_.objectId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("ParsePrimaryUser.UserSetting").append(')')
  }
}
