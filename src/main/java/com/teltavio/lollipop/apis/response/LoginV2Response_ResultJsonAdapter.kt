/*
 * Converts a LoginV2Response.Result to and from a JSON object with the keys timestamp, id, newOTP
 * and sessionToken. fromJson reads these keys in any order into locals and clears one mask bit for
 * each key it reads. If all four keys arrived, it calls the plain constructor. Otherwise it calls
 * Kotlin's synthetic defaults constructor, which is looked up once by reflection and then cached.
 * toJson writes the four keys in a fixed order, and stringAdapter serves both id and sessionToken.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginV2Response_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<LoginV2Response.Result>() {
    /**
     * Each key's position in this list is the index that selectName returns, so the order must
     * match the when branches in fromJson; for example, the JSON key timestamp fills
     * otpExpiredTime.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("timestamp", "id", "newOTP", "sessionToken")

    private val otpExpiredTimeAdapter: JsonAdapter<Long> =
            moshi.adapter(Long::class.java, emptySet(), "otpExpiredTime")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "otpObjectId")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "isOtpNewGenerated")

    /**
     * Caches the reflective constructor; it is volatile so a lookup made on one thread is visible
     * to others, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LoginV2Response.Result>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LoginV2Response.Result)"

    override fun fromJson(reader: JsonReader): LoginV2Response.Result {
        var otpExpiredTime: Long = 0L
        var otpObjectId: String? = null
        var isOtpNewGenerated: Boolean = false
        var sessionToken: String? = null
        // Each cleared bit marks a parameter that was read from the JSON
        var mask = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value and clears a bit that is already
            // cleared, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is rejected here instead of being treated as absent;
                    // only a missing key leads to the defaults path.
                    otpExpiredTime = otpExpiredTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "otpExpiredTime", "timestamp", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    otpObjectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "otpObjectId", "id", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    isOtpNewGenerated = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isOtpNewGenerated", "newOTP", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    sessionToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "sessionToken", "sessionToken", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when bits 0 to 3 are all cleared, meaning all four keys
        // were read; for example, reading only timestamp and id leaves 0xfffffffc, which takes the
        // reflective branch.
        return if (mask == 0xfffffff0.toInt()) {
            // All parameters with defaults are non-null, we can call the constructor
            LoginV2Response.Result(
                    otpExpiredTime,
                    otpObjectId as String,
                    isOtpNewGenerated,
                    sessionToken as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<LoginV2Response.Result> = this.constructorRef
                    ?: LoginV2Response.Result::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the synthetic constructor which arguments to replace with their
            // declared defaults, so null locals for unread strings are ignored there; the trailing
            // null fills the marker parameter.
            localConstructor.newInstance(
                    otpExpiredTime,
                    otpObjectId,
                    isOtpNewGenerated,
                    sessionToken,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: LoginV2Response.Result?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestamp")
        otpExpiredTimeAdapter.toJson(writer, value.otpExpiredTime)
        writer.name("id")
        stringAdapter.toJson(writer, value.otpObjectId)
        writer.name("newOTP")
        booleanAdapter.toJson(writer, value.isOtpNewGenerated)
        writer.name("sessionToken")
        stringAdapter.toJson(writer, value.sessionToken)
        writer.endObject()
    }
}
