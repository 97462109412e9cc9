/*
 * Converts the error part of a batch result to and from a JSON object with "code" and "error"
 * keys, using Moshi's nullable Long and String adapters. While reading, it tracks seen keys in a
 * bit mask and uses the plain constructor only when both keys appeared. Otherwise it falls back to
 * a cached reflective defaults constructor.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParseBatchResponse_ErrorJsonAdapter(moshi: Moshi) : JsonAdapter<ParseBatchResponse.Error>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "error")
    /**
     * Long::class.javaObjectType requests the boxed Long adapter, so a JSON null code reads as
     * null instead of failing the way a primitive long would.
     */
    private val nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "code")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "error")
    @Volatile
    private var constructorRef: Constructor<ParseBatchResponse.Error>? = null
    override fun fromJson(reader: JsonReader): ParseBatchResponse.Error {
        var code0: Long? = null
        var error0: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null still clears the bit, so "code": null passes null to the
                    // constructor rather than leaving the default in place.
                    code0 = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    error0 = nullableStringAdapter.fromJson(reader)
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
        // Example: {"error": "x"} alone gives mask 0xfffffffe, so code takes its default of null
        // through the reflective path; {"code": 1, "error": "x"} gives 0xfffffffc and the direct
        // call.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ParseBatchResponse.Error(
                code0,
                error0
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
                ParseBatchResponse.Error::class.java.getDeclaredConstructor(
                    Long::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.constructorRef = it }
            // The trailing null fills the marker parameter, which only serves to make the defaults
            // constructor's signature distinct.
            return localConstructor.newInstance(
                code0,
                error0,
                mask0,
                null
                )
        }
    }

    override fun toJson(writer: JsonWriter, value: ParseBatchResponse.Error?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        nullableLongAdapter.toJson(writer, value.code)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ParseBatchResponse.Error)"
}
