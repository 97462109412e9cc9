/*
 * Converts the success part of a batch result to and from a JSON object whose only key is
 * "objectId", reading and writing the value with Moshi's nullable String adapter. With a single
 * defaulted parameter, the mask has one meaningful bit. The reflective defaults constructor is
 * needed only when "objectId" is absent.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParseBatchResponse_SuccessJsonAdapter(moshi: Moshi) : JsonAdapter<ParseBatchResponse.Success>() {
    private val options: JsonReader.Options = JsonReader.Options.of("objectId")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "objectId")
    @Volatile
    private var constructorRef: Constructor<ParseBatchResponse.Success>? = null
    override fun fromJson(reader: JsonReader): ParseBatchResponse.Success {
        var objectId0: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    objectId0 = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0 marks objectId as supplied, even when its JSON value is null.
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
        // Example: {"objectId": "a1"} leaves the mask at 0xfffffffe and calls the constructor
        // directly; {} keeps the mask at -1, so the default is used.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ParseBatchResponse.Success(
                objectId0
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
                ParseBatchResponse.Success::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.constructorRef = it }
            // Arguments follow the looked-up signature: the value, the mask whose set bit 0
            // requests the default, and null for the marker.
            return localConstructor.newInstance(
                objectId0,
                mask0,
                null
                )
        }
    }

    /**
     * Writes the objectId name even when the value is null; whether a JSON null appears depends on
     * the writer's null setting.
     */
    override fun toJson(writer: JsonWriter, value: ParseBatchResponse.Success?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        nullableStringAdapter.toJson(writer, value.objectId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ParseBatchResponse.Success)"
}
