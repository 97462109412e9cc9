/*
 * Reads and writes LikePhraseErrorResponse JSON with the keys "code" and "error", and lets either
 * key be absent so the class defaults apply. fromJson records in a bit mask which keys it saw.
 * When both were present it calls the normal constructor. Otherwise it uses Kotlin's
 * default-argument constructor, found by reflection and cached for later calls.
 */
package com.teltavio.lollipop.data

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LikePhraseErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LikePhraseErrorResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code", "error"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<LikePhraseErrorResponse>? = null

    override fun fromJson(reader: JsonReader): LikePhraseErrorResponse? {
        // The 0 is only a placeholder for the primitive int parameter when "code" is missing; the
        // constructor then substitutes the default.
        var code: Int? = 0
        var error: String? = null
        // All bits start set; bit 0 is cleared once "code" is read and bit 1 once "error" is read,
        // and each bit still set tells the default-argument constructor to use that parameter's
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    error = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With both keys seen, -1 has its two low bits cleared, giving -4. For {"code": 5} alone
        // the mask is -2, so error falls back to its default.
        return if (mask0 == 0xfffffffc.toInt()) {
            LikePhraseErrorResponse(
                code = code!!,
                error = error!!
            )
        } else {
            // The reflective lookup runs only while constructorRef is empty; @Volatile makes the
            // stored reference visible to other threads.
            val localConstructor: Constructor<LikePhraseErrorResponse> = this.constructorRef ?:
            LikePhraseErrorResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(code,
                    error,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: LikePhraseErrorResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("error")
        stringAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("LikePhraseErrorResponse").append(')')
        }
}
