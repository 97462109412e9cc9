/*
 * Reads and writes AlbumData.StoryMonthData as a JSON object with the four keys in options, using
 * Moshi adapters for Int, Long and Boolean. fromJson records in a bit mask which keys it has read.
 * When all four appear it calls the constructor directly. Otherwise it passes the mask to the
 * Kotlin defaults constructor, which it finds once by reflection and keeps in constructorRef.
 * toJson writes every property back in the same key order.
 */
package com.teltavio.lollipop.data.ui

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AlbumData_StoryMonthDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AlbumData.StoryMonthData>() {
  /**
   * The order of these keys fixes the indices that selectName returns, and the when branches and
   * mask bits below depend on those indices.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("diffMonth", "startTimeInMillis",
      "endTimeInMillis", "hasStoryInServer")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "diffMonth")

  /**
   * This one Long adapter serves both time fields.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "startTimeInMillis")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hasStoryInServer")

  /**
   * Holds the reflective constructor after its first lookup. It is volatile so other threads see
   * the stored value; if threads race, the lookup is simply repeated.
   */
  @Volatile
  private var constructorRef: Constructor<AlbumData.StoryMonthData>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("AlbumData.StoryMonthData").append(')')
    }

  override fun fromJson(reader: JsonReader): AlbumData.StoryMonthData {
    var diffMonth: Int? = 0
    var startTimeInMillis: Long? = 0L
    var endTimeInMillis: Long? = 0L
    var hasStoryInServer: Boolean? = false
    // Bit i stays set while key i has not been read; -1 starts with every bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values. A repeated known key overwrites
          // the value read earlier.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          diffMonth = intAdapter.fromJson(reader)
          // A JSON null for this non-null property throws instead of falling back to the default.
          if (diffMonth == null) {
            throw Util.unexpectedNull("diffMonth", "diffMonth", reader)
          }
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          startTimeInMillis = longAdapter.fromJson(reader)
          if (startTimeInMillis == null) {
            throw Util.unexpectedNull("startTimeInMillis", "startTimeInMillis", reader)
          }
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          endTimeInMillis = longAdapter.fromJson(reader)
          if (endTimeInMillis == null) {
            throw Util.unexpectedNull("endTimeInMillis", "endTimeInMillis", reader)
          }
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          hasStoryInServer = booleanAdapter.fromJson(reader)
          if (hasStoryInServer == null) {
            throw Util.unexpectedNull("hasStoryInServer", "hasStoryInServer", reader)
          }
          mask0 = mask0 and (8.inv())
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 to 3 of -1 leaves -16, so this branch runs only when all four keys were
    // read. With only diffMonth and endTimeInMillis present, the mask is -1 and ~1 and ~4 = -6, so
    // the reflective path runs and bits 1 and 3 mark the defaults.
    return if (mask0 == -16) {
      // All parameters with defaults are set, invoke the constructor directly
      AlbumData.StoryMonthData(
          diffMonth = diffMonth!!,
          startTimeInMillis = startTimeInMillis!!,
          endTimeInMillis = endTimeInMillis!!,
          hasStoryInServer = hasStoryInServer!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<AlbumData.StoryMonthData> = this.constructorRef ?:
          AlbumData.StoryMonthData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Properties that were absent still hold their placeholder values here. The set mask bits
      // make the constructor use the declared defaults instead, and the trailing null fills the
      // marker parameter.
      localConstructor.newInstance(
          diffMonth,
          startTimeInMillis,
          endTimeInMillis,
          hasStoryInServer,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: AlbumData.StoryMonthData?) {
    if (value == null) {
      // Callers that need to write null must wrap this adapter with nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("diffMonth")
    intAdapter.toJson(writer, value.diffMonth)
    writer.name("startTimeInMillis")
    longAdapter.toJson(writer, value.startTimeInMillis)
    writer.name("endTimeInMillis")
    longAdapter.toJson(writer, value.endTimeInMillis)
    writer.name("hasStoryInServer")
    booleanAdapter.toJson(writer, value.hasStoryInServer)
    writer.endObject()
  }
}
