/*
 * Converts FeatureLabData to and from a JSON object with the keys objectId, userObjectId and
 * featureMap. The map is read through a Moshi adapter for String keys and FeatureDetail values.
 * fromJson records the keys it has seen in a mask and builds the object directly when all three
 * appear. Otherwise it hands the mask to the defaults constructor, which it finds by reflection
 * and caches in constructorRef. toJson always writes all three keys.
 */
package com.teltavio.lollipop.data.ui

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FeatureLabDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FeatureLabData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("objectId", "userObjectId",
      "featureMap")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  /**
   * Each map value is converted by the adapter that Moshi resolves for FeatureDetail.
   */
  private val mapOfStringFeatureDetailAdapter: JsonAdapter<Map<String, FeatureLabData.FeatureDetail>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      FeatureLabData.FeatureDetail::class.java), emptySet(), "featureMap")

  /**
   * Caches the reflective constructor; because it is volatile, a racing lookup is just repeated.
   */
  @Volatile
  private var constructorRef: Constructor<FeatureLabData>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("FeatureLabData").append(')')
    }

  override fun fromJson(reader: JsonReader): FeatureLabData {
    // Unlike primitive fields, these start as null. A missing key passes null to the defaults
    // constructor, which substitutes the default because that key's mask bit is still set.
    var objectId: String? = null
    var userObjectId: String? = null
    var featureMap: Map<String, FeatureLabData.FeatureDetail>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          objectId = stringAdapter.fromJson(reader)
          if (objectId == null) {
            throw Util.unexpectedNull("objectId", "objectId", reader)
          }
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          // The same string adapter reads both ids. An empty string is accepted; only a JSON null
          // throws.
          userObjectId = stringAdapter.fromJson(reader)
          if (userObjectId == null) {
            throw Util.unexpectedNull("userObjectId", "userObjectId", reader)
          }
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          featureMap = mapOfStringFeatureDetailAdapter.fromJson(reader)
          if (featureMap == null) {
            throw Util.unexpectedNull("featureMap", "featureMap", reader)
          }
          mask0 = mask0 and (4.inv())
        }
      }
    }
    reader.endObject()
    // Clearing bits 0, 1 and 2 of -1 gives -8. If only featureMap is absent, the mask stays -4 and
    // the object gets the default empty map.
    return if (mask0 == -8) {
      // All parameters with defaults are set, invoke the constructor directly
      FeatureLabData(
          objectId = objectId as String,
          userObjectId = userObjectId as String,
          featureMap = featureMap as Map<String, FeatureLabData.FeatureDetail>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<FeatureLabData> = this.constructorRef ?:
          FeatureLabData::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(
          objectId,
          userObjectId,
          featureMap,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: FeatureLabData?) {
    // Writing null requires wrapping this adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("userObjectId")
    stringAdapter.toJson(writer, value.userObjectId)
    writer.name("featureMap")
    mapOfStringFeatureDetailAdapter.toJson(writer, value.featureMap)
    writer.endObject()
  }
}
