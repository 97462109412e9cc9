/*
 * Converts FinishEnableOtpPostBody to and from JSON with the keys "otpCode" and "timestamp".
 * fromJson clears one mask bit per key read. It builds the object directly when both keys are
 * present, and otherwise through a cached synthetic constructor that applies the defaults.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FinishEnableOtpPostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FinishEnableOtpPostBody>() {

    private val options: JsonReader.Options = JsonReader.Options.of("otpCode", "timestamp")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "otpCode")

    /**
     * A primitive long adapter, so a JSON null on "timestamp" yields null and throws below.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "otpExpiredTime")

    @Volatile
    private var constructorRef: Constructor<FinishEnableOtpPostBody>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(FinishEnableOtpPostBody)"
    }

    override fun fromJson(reader: JsonReader): FinishEnableOtpPostBody {
        reader.beginObject()
        var otpCode: String? = null
        // This starts at 0L because the synthetic constructor takes a primitive long; when bit 1
        // stays set, the default is used instead.
        var otpExpiredTime: Long? = 0L
        // Bit 0 tracks otpCode and bit 1 tracks timestamp; both read gives -4.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null throws rather than becoming the default "".
                    otpCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("otpCode", "otpCode", reader)
                    mask0 = (mask0 and (1.inv()))
                }

                1 -> {
                    otpExpiredTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("otpExpiredTime", "timestamp", reader)
                    mask0 = (mask0 and (2.inv()))
                }
            }
        }
        reader.endObject()
        // 所有欄位皆有值時直接建構，否則透過合成建構子套用預設值
        return if (mask0 == -4) {
            // Example: {"otpCode":"1","timestamp":5} gives -4, so !! cannot fail.
            FinishEnableOtpPostBody(
                otpCode        = otpCode!!,
                otpExpiredTime = otpExpiredTime!!
            )
        } else {
            // Example: only "otpCode" gives -1 and 1.inv() = -2. Bit 1 is still set, so
            // otpExpiredTime takes the class default.
            val localConstructor =
                constructorRef
                    ?: FinishEnableOtpPostBody::class.java.getDeclaredConstructor(
                        String::class.java,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            // The trailing null fills the DEFAULT_CONSTRUCTOR_MARKER parameter.
            localConstructor.newInstance(
                otpCode,
                otpExpiredTime,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FinishEnableOtpPostBody?) {
        // A null value is rejected; nullSafe() is needed to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("otpCode")
        stringAdapter.toJson(writer, value_.otpCode)
        // otpExpiredTime goes out under "timestamp", the same name that fromJson reads.
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.otpExpiredTime)
        writer.endObject()
    }
}
