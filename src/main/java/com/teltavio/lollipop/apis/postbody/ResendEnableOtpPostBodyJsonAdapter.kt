/*
 * Reads and writes ResendEnableOtpPostBody using the keys "id" and "timestamp". Both constructor
 * parameters have defaults, so fromJson records in a bit mask which keys were actually present. It
 * picks the plain constructor only when both were present; otherwise it calls Kotlin's
 * default-argument constructor so that missing keys take the declared defaults. No key is
 * required, and an empty object still yields an instance.
 */
package com.teltavio.lollipop.apis.postbody

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResendEnableOtpPostBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ResendEnableOtpPostBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "otpObjectId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "otpExpiredTime")

  /**
   * Caches the reflective constructor on first need; a race can only store the same constructor
   * twice.
   */
  @Volatile
  private var constructorRef: Constructor<ResendEnableOtpPostBody>? = null

  override fun fromJson(reader: JsonReader): ResendEnableOtpPostBody {
    var otpObjectId: String? = null
    // Starts at 0 rather than null so that the primitive long parameter can be passed to the
    // reflective constructor even when "timestamp" is absent.
    var otpExpiredTime: Long? = 0L
    // Bit 0x1 marks otpObjectId and bit 0x2 marks otpExpiredTime; a set bit means the constructor
    // uses that parameter's default.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          otpObjectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("otpObjectId",
              "id", reader)
          _mask0 = _mask0 and 0x1.inv()
        }
        1 -> {
          otpExpiredTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("otpExpiredTime",
              "timestamp", reader)
          _mask0 = _mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both keys were read: -1 with 0x1 and 0x2 cleared is 0xFFFFFFFC.
    if (_mask0 == 0xFFFFFFFC.toInt()) {
      // Single-call constructor
      return ResendEnableOtpPostBody(
          otpObjectId = otpObjectId as String,
          otpExpiredTime = otpExpiredTime!!
      )
    }
    val localConstructor: Constructor<ResendEnableOtpPostBody> =
        this.constructorRef ?: ResendEnableOtpPostBody::class.java.getDeclaredConstructor(String::class.java,
        Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // For example, with only "id" present the mask is 0xFFFFFFFE, so bit 0x2 tells the constructor
    // to ignore the passed 0 and use otpExpiredTime's default.
    return localConstructor.newInstance(
        otpObjectId,
        otpExpiredTime,
        _mask0,
        null
    )
  }

  /**
   * Always writes both keys, even when they hold their default values.
   */
  override fun toJson(writer: JsonWriter, value_: ResendEnableOtpPostBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.otpObjectId)
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.otpExpiredTime)
    writer.endObject()
  }

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ResendEnableOtpPostBody").append(')') }
}
