/*
 * Converts CreateTagResponse to and from JSON with Moshi, passing the nested "result" object to a
 * Result adapter taken from the Moshi instance. fromJson walks the object's names and records in a
 * bit mask which constructor arguments it has seen. It then calls either the primary constructor
 * or Kotlin's default-arguments constructor, so an absent "result" falls back to Result(). toJson
 * always writes the single "result" field.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateTagResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<CreateTagResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("result")

    /**
     * Resolved once, when this adapter is built, so the Moshi instance must be able to supply an
     * adapter for Result by then.
     */
    private val resultAdapter: JsonAdapter<CreateTagResponse.Result> =
            moshi.adapter<CreateTagResponse.Result>(CreateTagResponse.Result::class.java,
            emptySet(), "result")

    @Volatile
    private var constructorRef: Constructor<CreateTagResponse>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("CreateTagResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CreateTagResponse {
        // Each set bit marks a parameter that should still take its default; -1 means nothing has
        // been read yet.
        var mask0 = -1
        var result: CreateTagResponse.Result? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    result = resultAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("result", "result", reader)
                    // Clearing bit 0 records that "result" was present, turning -1 into -2.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means every parameter was read from JSON, so the primary constructor can be called
        // without reflection.
        return if (mask0 == -2) {
            CreateTagResponse(
                result = result as CreateTagResponse.Result
            )
        } else {
            // This constructor takes the values, then the Int mask, then a marker argument. Bit 0
            // still set makes it ignore the passed null and build Result() instead. Example: {}
            // leaves mask0 at -1, giving a response whose result has an empty list and status -1.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    CreateTagResponse::class.java.getDeclaredConstructor(
                        CreateTagResponse.Result::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            localConstructor.newInstance(
                result,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateTagResponse?) {
        // A null value is rejected here; to write nullable values, wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
