/*
 * Converts UserInstallationListResponse.InstallationEntity to and from a JSON object with four
 * string fields and two long fields. fromJson matches keys by their index in options and decodes
 * them with a shared String adapter and a shared Long adapter, clearing one mask bit per key read.
 * If all six bits are cleared, the plain constructor runs. Otherwise a cached reflective defaults
 * constructor fills absent fields with empty strings or 0L. toJson writes all six fields in
 * options order.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserInstallationListResponse_InstallationEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserInstallationListResponse.InstallationEntity>() {
  /**
   * Each position here is the selectName result handled in fromJson, and position n owns mask bit
   * n.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of(
       "sessionId",
       "model",
       "ip",
       "location",
       "createdAt",
       "updatedAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sessionId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "createdAt")

  @Volatile
  private var constructorRef: Constructor<UserInstallationListResponse.InstallationEntity>? = null

  override fun fromJson(reader: JsonReader): UserInstallationListResponse.InstallationEntity {
    // createdAt and updatedAt start at 0L, not null, because the synthetic constructor takes
    // primitive longs and reflection cannot pass null into them. While the bit is still set, the
    // constructor replaces this 0L with its own default.
    var createdAt: Long? = 0L
    reader.beginObject()
    // Each bit cleared marks a property read from the JSON; set bits use the constructor defaults.
    var mask0 = -1
    var sessionId: String? = null
    var model: String? = null
    var ip: String? = null
    var location: String? = null
    var updatedAt: Long? = 0L
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Each string field rejects an explicit JSON null through Util.unexpectedNull rather
          // than using the empty-string default.
          sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
              "sessionId", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model",
              reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          ip = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ip", "ip", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          location = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location",
              "location", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          // longAdapter reads through JsonReader.nextLong, so fractional or out-of-range numbers
          // raise an error instead of being truncated.
          createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "createdAt", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          updatedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
              "updatedAt", reader)
          mask0 = mask0 and 0x20.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Six cleared bits give 0x3F.inv() = -64. A record lacking only ip and updatedAt keeps bits 4
    // and 0x20 set, giving -64 + 4 + 32 = -28. The defaults constructor then supplies an empty ip
    // and 0L for updatedAt.
    if (mask0 == -64) {
      // All properties were present, call the constructor directly
      return UserInstallationListResponse.InstallationEntity(
        sessionId as String,
        model as String,
        ip as String,
        location as String,
        createdAt as Long,
        updatedAt as Long
      )
    } else {
      // Call the synthetic defaults constructor so missing properties get their defaults
      val localConstructor: Constructor<UserInstallationListResponse.InstallationEntity> =
          this.constructorRef
          ?: UserInstallationListResponse.InstallationEntity::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The arguments follow the synthetic constructor's order: the six properties, then the mask,
      // then null for the DefaultConstructorMarker.
      return localConstructor.newInstance(
        sessionId,
        model,
        ip,
        location,
        createdAt,
        updatedAt,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UserInstallationListResponse.InstallationEntity?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // No field is skipped, so defaulted empty strings and zero timestamps are written out too.
    writer.beginObject()
    writer.name("sessionId")
    stringAdapter.toJson(writer, value.sessionId)

    writer.name("model")
    stringAdapter.toJson(writer, value.model)

    writer.name("ip")
    stringAdapter.toJson(writer, value.ip)

    writer.name("location")
    stringAdapter.toJson(writer, value.location)

    writer.name("createdAt")
    longAdapter.toJson(writer, value.createdAt)

    writer.name("updatedAt")
    longAdapter.toJson(writer, value.updatedAt)

    writer.endObject()
  }

  override fun toString(): String = buildString(72) {
      append("GeneratedJsonAdapter(").append("UserInstallationListResponse.InstallationEntity")
      .append(')') }
}
