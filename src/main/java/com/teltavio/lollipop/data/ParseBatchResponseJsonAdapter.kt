/*
 * Converts ParseBatchResponse to and from a JSON object with optional "success" and "error" keys,
 * passing each part to the adapter for its nested type. While reading, it records which keys were
 * seen in a bit mask. When both were seen, it calls the two-argument constructor; otherwise it
 * uses Kotlin's defaults constructor so that missing parts take their declared defaults. That
 * reflective constructor is looked up once and then cached.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
class ParseBatchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ParseBatchResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "error")
    private val nullableSuccessAdapter = moshi.adapter<ParseBatchResponse.Success?>(ParseBatchResponse.Success::class.java, emptySet(), "success")
    private val nullableErrorAdapter = moshi.adapter<ParseBatchResponse.Error?>(ParseBatchResponse.Error::class.java, emptySet(), "error")
    /**
     * Volatile, so a constructor cached by one thread is seen by the others; two threads racing
     * here only look it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<ParseBatchResponse>? = null
    override fun fromJson(reader: JsonReader): ParseBatchResponse {
        var success0: ParseBatchResponse.Success? = null
        var error0: ParseBatchResponse.Error? = null
        // Starts with every bit set: bit 0 stands for success and bit 1 for error, and a bit that
        // is still set means that parameter takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success0 = nullableSuccessAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    error0 = nullableErrorAdapter.fromJson(reader)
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
        // Example: input with only "success" leaves the mask at 0xfffffffe, which differs from
        // 0xfffffffc, so error is filled from its default through the reflective path.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ParseBatchResponse(
                success0,
                error0
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
                ParseBatchResponse::class.java.getDeclaredConstructor(
                    ParseBatchResponse.Success::class.java,
                    ParseBatchResponse.Error::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(
                success0,
                error0,
                mask0,
                null
                )
        }
    }

    /**
     * Always writes both names, even when a part is null.
     */
    override fun toJson(writer: JsonWriter, value: ParseBatchResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        nullableSuccessAdapter.toJson(writer, value.success)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ParseBatchResponse)"
}
