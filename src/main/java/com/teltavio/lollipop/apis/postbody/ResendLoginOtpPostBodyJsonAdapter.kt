/*
 * Converts ResendLoginOtpPostBody to and from a JSON object whose keys username, id and timestamp
 * map to userName, otpObjectId and otpExpiredTime. fromJson reads the keys in any order through
 * the options table and records which ones arrived in a bit mask. If every key was present it
 * calls the constructor directly; otherwise it calls the defaults constructor, which it finds by
 * reflection and caches in constructorRef. toJson always writes all three keys. Both directions
 * share the String and Long delegate adapters, which are fetched from Moshi once when this adapter
 * is built.
 */
package com.teltavio.lollipop.apis.postbody

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResendLoginOtpPostBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ResendLoginOtpPostBody>() {
    /**
     * The position of each name here is what selectName returns, so it fixes the when branches in
     * fromJson: 0 is username, 1 is id and 2 is timestamp.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "id", "timestamp")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userName")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "otpExpiredTime")

    @Volatile
    private var constructorRef: Constructor<ResendLoginOtpPostBody>? = null

    override fun fromJson(reader: JsonReader): ResendLoginOtpPostBody {
        reader.beginObject()
        // Starts with every bit set. Reading username, id or timestamp clears bit 0, 1 or 2, so a
        // bit still set after the loop marks a parameter that the constructor must fill with its
        // default.
        var mask = -1
        var userName: String? = null
        var otpObjectId: String? = null
        var otpExpiredTime = 0L
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userName", "username", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    otpObjectId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("otpObjectId", "id", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    otpExpiredTime = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("otpExpiredTime", "timestamp", reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing all three bits gives 0xfffffff8, which guarantees the non-null assertions below
        // hold. For example, a body with only username leaves the mask at 0xfffffffe and takes the
        // reflective path.
        return if (mask == 0xfffffff8.toInt()) {
            ResendLoginOtpPostBody(
                userName = userName!!,
                otpObjectId = otpObjectId!!,
                otpExpiredTime = otpExpiredTime
            )
        } else {
            val localConstructor = constructorRef ?: ResendLoginOtpPostBody::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )!!.also { constructorRef = it }
            localConstructor.newInstance(
                userName,
                otpObjectId,
                otpExpiredTime,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResendLoginOtpPostBody?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.userName)
        writer.name("id")
        stringAdapter.toJson(writer, value_.otpObjectId)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.otpExpiredTime)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResendLoginOtpPostBody)"
    }
}
