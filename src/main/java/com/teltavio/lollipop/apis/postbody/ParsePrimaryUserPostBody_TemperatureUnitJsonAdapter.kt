/*
 * Reads and writes the TemperatureUnit wrapper as a JSON object with a single required
 * "temperature_unit" key. The inner value is delegated to whatever adapter Moshi returns for
 * ParsePrimaryUser.TemperatureUnit. fromJson accepts keys in any order, skips unrecognised ones
 * and keeps the last "temperature_unit" it sees. It fails after the closing brace if that key
 * never appeared.
 */
package com.teltavio.lollipop.apis.postbody

import com.teltavio.lollipop.data.ParsePrimaryUser
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ParsePrimaryUserPostBody_TemperatureUnitJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ParsePrimaryUserPostBody.TemperatureUnit>() {
  private val options: JsonReader.Options = JsonReader.Options.of("temperature_unit")

  /**
   * Resolved at construction, so building this adapter fails if Moshi cannot produce one for
   * ParsePrimaryUser.TemperatureUnit.
   */
  private val temperatureUnitAdapter: JsonAdapter<ParsePrimaryUser.TemperatureUnit> =
      moshi.adapter(ParsePrimaryUser.TemperatureUnit::class.java, emptySet(), "temperatureUnit")

  override fun fromJson(reader: JsonReader): ParsePrimaryUserPostBody.TemperatureUnit {
    var temperatureUnit: ParsePrimaryUser.TemperatureUnit? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null, or a value the inner adapter turns into null, throws unexpectedNull here
        // before the object has been fully read.
        0 -> temperatureUnit = temperatureUnitAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("temperatureUnit", "temperature_unit", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ParsePrimaryUserPostBody.TemperatureUnit(
        temperatureUnit = temperatureUnit ?: throw Util.missingProperty("temperatureUnit",
            "temperature_unit", reader)
    )
  }

  /**
   * Passing null throws; callers that need to write null must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ParsePrimaryUserPostBody.TemperatureUnit?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("temperature_unit")
    temperatureUnitAdapter.toJson(writer, value_.temperatureUnit)
    writer.endObject()
  }

  override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("ParsePrimaryUserPostBody.TemperatureUnit").append(')')
  }
}
