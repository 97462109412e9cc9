/*
 * Converts FinishLoginV2PostBody to and from JSON with Moshi. fromJson accepts the keys in any
 * order and marks each key it reads by clearing a bit in a mask. It then builds the object in one
 * of two ways. If all four keys arrived, it calls the constructor directly. Otherwise it uses
 * Kotlin's default-arguments constructor, cached in constructorRef, so absent fields take their
 * declared defaults. toJson always writes all four keys.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FinishLoginV2PostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FinishLoginV2PostBody>() {

    /**
     * The key order here sets the indices that selectName returns, and the when branches below
     * must match it: 0 username, 1 timestamp, 2 otpCode, 3 deviceType.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "username", "timestamp", "otpCode",
        "deviceType")

    /**
     * One String adapter serves userName, otpCode and deviceType; the last argument only names the
     * property in Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "userName")

    private val longAdapter: JsonAdapter<Long> =
            moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "otpExpiredTime")

    /**
     * The constructor is looked up lazily and cached. Volatile makes a stored reference visible to
     * other threads, and a race between threads only repeats the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<FinishLoginV2PostBody>? = null

    override fun fromJson(reader: JsonReader): FinishLoginV2PostBody {
        var userName: String? = null
        var otpExpiredTime: Long = 0L
        var otpCode: String? = null
        var deviceType: String? = null
        // All bits start set. Any bit still set after the loop marks a parameter that should take
        // its default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws instead of falling back to the default. A repeated key
                    // overwrites the earlier value and clears the same bit again.
                    userName = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userName", "username", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    otpExpiredTime = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("otpExpiredTime", "timestamp", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    otpCode = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("otpCode", "otpCode", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    deviceType = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceType", "deviceType", reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Unknown keys are consumed together with their values and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 means bits 0 to 3 are all cleared, so every key was read and each cast below holds.
        // Example: a body with only username and otpCode gives -1 & ~1 & ~4 = -6, so the else
        // branch sets timestamp to 0 and deviceType to "android".
        if (mask0 == -16) {
            return FinishLoginV2PostBody(
                    userName = userName as String,
                    otpExpiredTime = otpExpiredTime,
                    otpCode = otpCode as String,
                    deviceType = deviceType as String)
        } else {
            // The signature lists the four properties in declaration order, then the int mask and
            // the marker type that the default-arguments constructor requires.
            val localConstructor: Constructor<FinishLoginV2PostBody> = this.constructorRef
                    ?: FinishLoginV2PostBody::class.java.getDeclaredConstructor(
                            String::class.java, Long::class.javaPrimitiveType, String::class.java,
                            String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Locals that were never read are passed as null or 0L; the constructor ignores them
            // wherever their mask bit is set.
            return localConstructor.newInstance(
                    userName, otpExpiredTime, otpCode, deviceType, mask0,
                    /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value: FinishLoginV2PostBody?) {
        // Null is rejected here; to write null values, wrap this adapter with nullSafe(), which
        // handles null before this method runs.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, even when it equals its default, so the output always holds
        // all four keys in this order.
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value.userName)
        writer.name("timestamp")
        longAdapter.toJson(writer, value.otpExpiredTime)
        writer.name("otpCode")
        stringAdapter.toJson(writer, value.otpCode)
        writer.name("deviceType")
        stringAdapter.toJson(writer, value.deviceType)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FinishLoginV2PostBody)"
}
