/*
 * Converts StartEnableOtpResponse.Result to and from JSON, mapping "timestamp", "id" and "newOTP"
 * to the three properties. fromJson clears one bit in a mask for each key it reads and skips
 * unknown names. When all three keys were read it calls the plain constructor. Otherwise it calls
 * Kotlin's defaults constructor, found by reflection and cached, which fills in 0, "" or false for
 * the keys that were missing. A JSON null for any known key fails at once.
 */
package com.teltavio.lollipop.apis.response

import com.teltavio.lollipop.apis.response.StartEnableOtpResponse.Result
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "unchecked", "UNCHECKED_CAST")
class StartEnableOtpResponse_ResultJsonAdapter(moshi: Moshi) :
        JsonAdapter<Result>() {
  private val options: Options = Options.of("timestamp", "id", "newOTP")

  private val otpExpiredTimeAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "otpExpiredTime")

  private val otpObjectIdAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "otpObjectId")

  private val isOtpNewGeneratedAdapter: JsonAdapter<Boolean> =
          moshi.adapter(Boolean::class.java, emptySet(), "isOtpNewGenerated")

  @Volatile
  private var constructorRef: Constructor<Result>? = null

  override fun fromJson(reader: JsonReader): Result {
    // The timestamp and the flag start at their defaults and the id starts as null; each is cast
    // only in the branch where the mask shows it was read.
    var otpExpiredTime: Long? = 0
    var otpObjectId: String? = null
    var isOtpNewGenerated: Boolean? = false
    // Bit 0 stands for timestamp, bit 1 for id and bit 2 for newOTP; a set bit means that
    // parameter's default is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          otpExpiredTime = otpExpiredTimeAdapter.fromJson(reader)
          if (otpExpiredTime == null) {
            throw Util.unexpectedNull("otpExpiredTime", "timestamp", reader)
          }
          mask0 = (mask0 and 0xfffffffe.toInt())
        }
        1 -> {
          otpObjectId = otpObjectIdAdapter.fromJson(reader)
          if (otpObjectId == null) {
            throw Util.unexpectedNull("otpObjectId", "id", reader)
          }
          // Clears bit 1; for example, a reply holding only "id" ends with a mask of 0xfffffffd.
          mask0 = (mask0 and 0xfffffffd.toInt())
        }
        2 -> {
          isOtpNewGenerated = isOtpNewGeneratedAdapter.fromJson(reader)
          if (isOtpNewGenerated == null) {
            throw Util.unexpectedNull("isOtpNewGenerated", "newOTP", reader)
          }
          mask0 = (mask0 and 0xfffffffb.toInt())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has bits 0–2 cleared, meaning all three keys were read; a mask of 0xfffffffd, for
    // example, takes the other branch, where timestamp becomes 0 and newOTP becomes false.
    return if (mask0 == 0xfffffff8.toInt()) {
      Result(
          otpExpiredTime = otpExpiredTime as Long,
          otpObjectId = otpObjectId as String,
          isOtpNewGenerated = isOtpNewGenerated as Boolean
      )
    } else {
      val localConstructorRef = this.constructorRef
 ?: Result::class.java.getDeclaredConstructor(Long::
          class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The defaults constructor ignores the slots whose bits are set, so the starting values or a
      // null id passed there are replaced by the declared defaults; null fills the marker slot.
      localConstructorRef.newInstance(
          otpExpiredTime,
          otpObjectId,
          isOtpNewGenerated,
          mask0,
          null
      )
    }
  }

  /**
   * Always writes all three keys in a fixed order, so defaulted values are written out as well.
   */
  override fun toJson(writer: JsonWriter, value_: Result?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timestamp")
    otpExpiredTimeAdapter.toJson(writer, value_.otpExpiredTime)
    writer.name("id")
    otpObjectIdAdapter.toJson(writer, value_.otpObjectId)
    writer.name("newOTP")
    isOtpNewGeneratedAdapter.toJson(writer, value_.isOtpNewGenerated)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(StartEnableOtpResponse.Result)"
}
