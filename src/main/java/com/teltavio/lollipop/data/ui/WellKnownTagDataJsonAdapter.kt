/*
 * Reads and writes WellKnownTagData as a flat JSON object with twelve named fields, using one
 * string adapter and one int adapter taken from the Moshi instance at construction. fromJson walks
 * the object key by key, matches each name against a fixed options table by position, stores each
 * value in a nullable local and builds the data object at the end. Keys that never appear fall
 * back to defaults, unknown keys are skipped, and a JSON null for a known key is rejected. toJson
 * writes every field back under the same names.
 */
package com.teltavio.lollipop.data.ui

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WellKnownTagDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WellKnownTagData>() {
  /**
   * Each name's position here is the index selectName returns, so each when branch in fromJson
   * must use the same number, and inserting a name shifts every later case.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("objectId", "userObjectId",
      "order", "languageEnglish", "languageSpanish", "languageGerman", "languageFrench",
      "languageKorea", "languageItaly", "languageRussian", "languageTraditionalChinese",
      "tagCount")

  /**
   * One adapter serves all ten string fields, for both reading and writing.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  /**
   * Uses the primitive int type, so order and tagCount are read and written as JSON numbers.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "order")

  /**
   * Each local stays null until its key is seen, which is how a missing key is told apart from a
   * present one, e.g. {"order":3} yields order 3 and every string empty.
   */
  override fun fromJson(reader: JsonReader): WellKnownTagData {
    var objectId: String? = null
    var userObjectId: String? = null
    var order: Int? = null
    var languageEnglish: String? = null
    var languageSpanish: String? = null
    var languageGerman: String? = null
    var languageFrench: String? = null
    var languageKorea: String? = null
    var languageItaly: String? = null
    var languageRussian: String? = null
    var languageTraditionalChinese: String? = null
    var tagCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        // An explicit JSON null is not treated as missing: unexpectedNull builds an exception
        // naming the field and the reader's position, and it is thrown.
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
        "objectId", reader)
        1 -> userObjectId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("userObjectId", "userObjectId", reader)
        2 -> order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order", "order",
            reader)
        3 -> languageEnglish = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("languageEnglish", "languageEnglish", reader)
        4 -> languageSpanish = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("languageSpanish", "languageSpanish", reader)
        5 -> languageGerman = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("languageGerman", "languageGerman", reader)
        6 -> languageFrench = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("languageFrench", "languageFrench", reader)
        7 -> languageKorea = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("languageKorea", "languageKorea", reader)
        8 -> languageItaly = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("languageItaly", "languageItaly", reader)
        9 -> languageRussian = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("languageRussian", "languageRussian", reader)
        10 -> languageTraditionalChinese = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("languageTraditionalChinese", "languageTraditionalChinese",
                reader)
        11 -> tagCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tagCount",
            "tagCount", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // These defaults match the data class's own parameter defaults, so an empty object {} gives
    // the same result as WellKnownTagData().
    return WellKnownTagData(
        objectId = objectId ?: "",
        userObjectId = userObjectId ?: "",
        order = order ?: 0,
        languageEnglish = languageEnglish ?: "",
        languageSpanish = languageSpanish ?: "",
        languageGerman = languageGerman ?: "",
        languageFrench = languageFrench ?: "",
        languageKorea = languageKorea ?: "",
        languageItaly = languageItaly ?: "",
        languageRussian = languageRussian ?: "",
        languageTraditionalChinese = languageTraditionalChinese ?: "",
        tagCount = tagCount ?: 0
    )
  }

  override fun toJson(writer: JsonWriter, value: WellKnownTagData?) {
    // Only non-null values can be written here, and a null must go through a nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All twelve fields are written every time, defaults included, so an empty string goes out as
    // "" rather than being left out.
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("userObjectId")
    stringAdapter.toJson(writer, value.userObjectId)
    writer.name("order")
    intAdapter.toJson(writer, value.order)
    writer.name("languageEnglish")
    stringAdapter.toJson(writer, value.languageEnglish)
    writer.name("languageSpanish")
    stringAdapter.toJson(writer, value.languageSpanish)
    writer.name("languageGerman")
    stringAdapter.toJson(writer, value.languageGerman)
    writer.name("languageFrench")
    stringAdapter.toJson(writer, value.languageFrench)
    writer.name("languageKorea")
    stringAdapter.toJson(writer, value.languageKorea)
    writer.name("languageItaly")
    stringAdapter.toJson(writer, value.languageItaly)
    writer.name("languageRussian")
    stringAdapter.toJson(writer, value.languageRussian)
    writer.name("languageTraditionalChinese")
    stringAdapter.toJson(writer, value.languageTraditionalChinese)
    writer.name("tagCount")
    intAdapter.toJson(writer, value.tagCount)
    writer.endObject()
  }

  /**
   * Names the adapter and its target type when it is printed.
   */
  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("WellKnownTagData").append(')') }
}
