/*
 * Converts UserInstallationListResponse to and from a JSON object whose only recognized key is
 * result. The map is decoded by a Moshi adapter built for Map<String, InstallationEntity>, which
 * uses the generated InstallationEntity adapter for each value. A single mask bit records whether
 * result was seen and selects the constructor.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserInstallationListResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserInstallationListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  private val installationMapAdapter: JsonAdapter<Map<String, UserInstallationListResponse.InstallationEntity>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      UserInstallationListResponse.InstallationEntity::class.java), emptySet(), "installationMap")

  @Volatile
  private var constructorRef: Constructor<UserInstallationListResponse>? = null

  override fun fromJson(reader: JsonReader): UserInstallationListResponse {
    reader.beginObject()
    // Each bit cleared marks a property read from the JSON; set bits use the constructor defaults.
    var mask0 = -1
    var installationMap: Map<String, UserInstallationListResponse.InstallationEntity>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null result throws here instead of defaulting to the empty map.
          installationMap = installationMapAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("installationMap", "result", reader)
          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Only bit 1 matters: reading result turns -1 into -2. An object without result, such as {},
    // leaves the mask at -1, and the defaults constructor then fills installationMap with an empty
    // hashMapOf().
    if (mask0 == -2) {
      // All properties were present, call the constructor directly
      return UserInstallationListResponse(
        installationMap as Map<String, UserInstallationListResponse.InstallationEntity>
      )
    } else {
      // Call the synthetic defaults constructor so missing properties get their defaults
      val localConstructor: Constructor<UserInstallationListResponse> = this.constructorRef
          ?: UserInstallationListResponse::class.java.getDeclaredConstructor(Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // installationMap is still null here when result was missing. The set mask bit makes the
      // synthetic constructor ignore that null and use its default.
      return localConstructor.newInstance(
        installationMap,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UserInstallationListResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The map is always written under result, even when it is empty.
    writer.beginObject()
    writer.name("result")
    installationMapAdapter.toJson(writer, value.installationMap)

    writer.endObject()
  }

  override fun toString(): String = buildString(49) {
    append("GeneratedJsonAdapter(").append("UserInstallationListResponse").append(')') }
}
