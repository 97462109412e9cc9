/*
 * Reads and writes FeatureLabData.FeatureDetail as a JSON object with the keys version and
 * isEnabled. A two-bit mask tracks which keys are missing. With both keys present it calls the
 * constructor directly. Otherwise the defaults constructor, found by reflection and cached in
 * constructorRef, fills in the gaps. toJson writes both keys every time.
 */
package com.teltavio.lollipop.data.ui

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FeatureLabData_FeatureDetailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FeatureLabData.FeatureDetail>() {
  /**
   * Index 0 is version and index 1 is isEnabled; these map to mask bits 1 and 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version", "isEnabled")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "version")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isEnabled")

  /**
   * Caches the reflective constructor across calls; it is volatile so other threads see it once it
   * is stored.
   */
  @Volatile
  private var constructorRef: Constructor<FeatureLabData.FeatureDetail>? = null

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("FeatureLabData.FeatureDetail").append(')')
    }

  override fun fromJson(reader: JsonReader): FeatureLabData.FeatureDetail {
    // These placeholders are ignored by the defaults constructor whenever the matching mask bit is
    // still set.
    var version: Int? = 0
    var isEnabled: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          version = intAdapter.fromJson(reader)
          // A JSON null here throws rather than using the default 0.
          if (version == null) {
            throw Util.unexpectedNull("version", "version", reader)
          }
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          isEnabled = booleanAdapter.fromJson(reader)
          if (isEnabled == null) {
            throw Util.unexpectedNull("isEnabled", "isEnabled", reader)
          }
          mask0 = mask0 and (2.inv())
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 and 1 of -1 gives -4. For input of just {"version":3} the mask stays -2, so
    // isEnabled takes its default of false.
    return if (mask0 == -4) {
      // All parameters with defaults are set, invoke the constructor directly
      FeatureLabData.FeatureDetail(
          version = version!!,
          isEnabled = isEnabled!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<FeatureLabData.FeatureDetail> =
          this.constructorRef ?:
          FeatureLabData.FeatureDetail::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the parameter order of the lookup above; the trailing null fills the
      // marker slot.
      localConstructor.newInstance(
          version,
          isEnabled,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: FeatureLabData.FeatureDetail?) {
    // Writing null requires wrapping this adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    intAdapter.toJson(writer, value.version)
    writer.name("isEnabled")
    booleanAdapter.toJson(writer, value.isEnabled)
    writer.endObject()
  }
}
