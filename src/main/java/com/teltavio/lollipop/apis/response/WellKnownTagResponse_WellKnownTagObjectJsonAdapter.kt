/*
 * Converts one tag object between JSON and Kotlin. fromJson reads each known key into a nullable
 * local and clears one bit of a mask for each key it finds. It then picks how to build the object
 * from that mask. If all twelve keys were present, it calls the primary constructor directly.
 * Otherwise it calls, through reflection, the constructor that fills defaults, so missing keys
 * take their declared defaults. That constructor is cached in a volatile field shared across
 * calls. toJson writes all twelve keys in a fixed order.
 */
package com.teltavio.lollipop.apis.response

import com.teltavio.lollipop.apis.response.WellKnownTagResponse.WellKnownTagObject
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WellKnownTagResponse_WellKnownTagObjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WellKnownTagObject>() {
  /**
   * The position of a name in this list is the index selectName returns. It must match the when
   * branches in fromJson and the mask bit each branch clears: key k clears bit k.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("objectId", "order", "lang_en",
      "lang_es", "lang_de", "lang_fr", "lang_ko", "lang_it", "lang_ru", "lang_zh_tw", "updatedAt",
      "createdAt")

  /**
   * One string adapter serves objectId, all eight language keys and both timestamps.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "objectId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "order")

  /**
   * Filled by the first fromJson call that needs defaults. Volatile makes the cached constructor
   * visible across threads, and two threads racing here only repeat the same lookup.
   */
  @Volatile
  private var constructorRef:
      Constructor<WellKnownTagObject>? =
      null

  override fun fromJson(reader: JsonReader): WellKnownTagObject {
    var objectId: String? = null
    // The starting 0 only fills the int slot of the reflected call. While bit 1 is still set, the
    // constructor ignores it and applies the declared default.
    var order: Int? = 0
    var languageEnglish: String? = null
    var languageSpanish: String? = null
    var languageGerman: String? = null
    var languageFrench: String? = null
    var languageKorea: String? = null
    var languageItaly: String? = null
    var languageRussian: String? = null
    var languageTraditionalChinese: String? = null
    var updatedAt: String? = null
    var createdAt: String? = null
    // Starts with all 32 bits set. Bits 0 to 11 stand for the twelve properties in declaration
    // order, and a bit that stays set tells the defaults constructor to use that property's
    // default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          objectId =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId",
              reader)
          // Clearing bit 0 marks objectId as supplied. A JSON null throws above before the bit
          // changes, so a cleared bit always comes with a non-null value.
          mask = mask and 0x00000001.inv()
        }
        1 -> {
          order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order", "order",
              reader)
          // order is bit 1. For example, 0x2.inv() is 0xFFFFFFFD, so the and keeps every other bit
          // as it was.
          mask = mask and 0x00000002.inv()
        }
        2 -> {
          languageEnglish =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageEnglish",
              "lang_en", reader)
          mask = mask and 0x00000004.inv()
        }
        3 -> {
          languageSpanish =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageSpanish",
              "lang_es", reader)
          mask = mask and 0x00000008.inv()
        }
        4 -> {
          languageGerman =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageGerman",
              "lang_de", reader)
          mask = mask and 0x00000010.inv()
        }
        5 -> {
          languageFrench =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageFrench",
              "lang_fr", reader)
          mask = mask and 0x00000020.inv()
        }
        6 -> {
          languageKorea =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageKorea",
              "lang_ko", reader)
          mask = mask and 0x00000040.inv()
        }
        7 -> {
          languageItaly =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageItaly",
              "lang_it", reader)
          mask = mask and 0x00000080.inv()
        }
        8 -> {
          languageRussian =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageRussian",
              "lang_ru", reader)
          mask = mask and 0x00000100.inv()
        }
        9 -> {
          languageTraditionalChinese =
              stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("languageTraditionalChinese", "lang_zh_tw", reader)
          mask = mask and 0x00000200.inv()
        }
        10 -> {
          updatedAt =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updatedAt",
              reader)
          mask = mask and 0x00000400.inv()
        }
        11 -> {
          createdAt =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "createdAt",
              reader)
          mask = mask and 0x00000800.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When all twelve keys appeared, bits 0 to 11 are cleared and the mask equals 0xFFFFF000, so
    // every local is non-null and the !! calls cannot throw. A body missing only updatedAt leaves
    // bit 10 set, giving a mask of 0xFFFFF400, and takes the reflected path instead.
    return if (mask == 0xfffff000.toInt()) {
      WellKnownTagObject(
          objectId = objectId!!,
          order = order!!,
          languageEnglish = languageEnglish!!,
          languageSpanish = languageSpanish!!,
          languageGerman = languageGerman!!,
          languageFrench = languageFrench!!,
          languageKorea = languageKorea!!,
          languageItaly = languageItaly!!,
          languageRussian = languageRussian!!,
          languageTraditionalChinese = languageTraditionalChinese!!,
          updatedAt = updatedAt!!,
          createdAt = createdAt!!
      )
    } else {
      // The parameter list mirrors the primary constructor and then adds an int mask and the
      // marker type, which is the shape Kotlin gives the constructor that fills defaults.
      val localConstructor: Constructor<WellKnownTagObject> = this.constructorRef ?:
          WellKnownTagObject::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Missing keys pass null or 0 here. Their set bits make the constructor put in the declared
      // defaults, such as an empty string, and the final null fills the marker slot.
      localConstructor.newInstance(
          objectId,
          order,
          languageEnglish,
          languageSpanish,
          languageGerman,
          languageFrench,
          languageKorea,
          languageItaly,
          languageRussian,
          languageTraditionalChinese,
          updatedAt,
          createdAt,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: WellKnownTagObject?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, including empty-string defaults, so a round trip always emits all
    // twelve keys.
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("order")
    intAdapter.toJson(writer, value.order)
    writer.name("lang_en")
    stringAdapter.toJson(writer, value.languageEnglish)
    writer.name("lang_es")
    stringAdapter.toJson(writer, value.languageSpanish)
    writer.name("lang_de")
    stringAdapter.toJson(writer, value.languageGerman)
    writer.name("lang_fr")
    stringAdapter.toJson(writer, value.languageFrench)
    writer.name("lang_ko")
    stringAdapter.toJson(writer, value.languageKorea)
    writer.name("lang_it")
    stringAdapter.toJson(writer, value.languageItaly)
    writer.name("lang_ru")
    stringAdapter.toJson(writer, value.languageRussian)
    writer.name("lang_zh_tw")
    stringAdapter.toJson(writer, value.languageTraditionalChinese)
    writer.name("updatedAt")
    stringAdapter.toJson(writer, value.updatedAt)
    writer.name("createdAt")
    stringAdapter.toJson(writer, value.createdAt)
    writer.endObject()
  }

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("WellKnownTagResponse.WellKnownTagObject")
      append(')') }
}
