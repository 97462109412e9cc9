/*
 * Turns the outer story response object into CreateStoryResponse and back. Its only key, "result",
 * is handed to the Result adapter that Moshi supplies. fromJson records in a bitmask whether
 * "result" appeared and picks the constructor from that mask. toJson always writes the key.
 */
package com.teltavio.lollipop.apis.response

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateStoryResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreateStoryResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val resultAdapter: JsonAdapter<CreateStoryResponse.Result> = moshi.adapter(CreateStoryResponse.Result::class.java,
            emptySet(), "result")

    /**
     * Looked up by reflection once, on the first response without "result", and reused afterwards.
     * It is volatile so the stored reference is seen across threads.
     */
    @Volatile
    private var cachedConstructor: Constructor<CreateStoryResponse>? = null

    override fun fromJson(reader: JsonReader): CreateStoryResponse {
        var result: CreateStoryResponse.Result? = null
        // All bits start set, and seeing "result" clears bit 0 (-1 becomes -2). With "result"
        // absent the mask stays -1, and the reflective path builds CreateStoryResponse with its
        // default Result().
        var mask0 = -1
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A "result": null throws instead of falling back to the default Result().
                    result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                            "result", reader)
                    mask0 = mask0 and 0x1.inv()
                }
            }
        }
        reader.endObject()
        return if (mask0 == 0x1.inv()) {
            CreateStoryResponse(
                    result = result!!
            )
        } else {
            val localConstructor: Constructor<CreateStoryResponse> = cachedConstructor
                    ?: CreateStoryResponse::class.java.getDeclaredConstructor(CreateStoryResponse.Result::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        cachedConstructor = it
                    }
            localConstructor.newInstance(
                    result,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateStoryResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("CreateStoryResponse").append(')')
    }
}
