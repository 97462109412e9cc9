/*
 * Reads and writes DiaryCreationError for Moshi, and lets absent keys fall back to the class's
 * defaults. fromJson records which keys were seen in a bit mask. If both keys were present it
 * calls the ordinary constructor; otherwise it calls a reflective default-arguments constructor
 * that reads the mask to fill in the rest. toJson always writes both keys.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DiaryCreationErrorJsonAdapter(moshi: Moshi) : JsonAdapter<DiaryCreationError>() {
    @Volatile
    private var constructorRef: Constructor<DiaryCreationError>? = null
    private val options = JsonReader.Options.of("code", "error")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "error")
    override fun fromJson(reader: JsonReader): DiaryCreationError {
        // The 0 is only a placeholder; when "code" is absent the constructor ignores it and
        // applies UNHANDLED_ERROR.
        var code: Int? = 0
        reader.beginObject()
        // A bit stays set while its property is absent from the JSON.
        var mask = -1
        var error: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("code", "code", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    error = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("error", "error", reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 and 1 cleared is -4, so this is true only when both keys were read.
        if (mask == -4) {
            return DiaryCreationError(code = code as Int, error = error as String)
        }
        // Missing properties take their defaults through the synthetic constructor.
        val localConstructor: Constructor<DiaryCreationError> = this.constructorRef
            ?: DiaryCreationError::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Set bits in mask select defaults. For example, with only "error" present, mask is -1 and
        // ~2 = -3, so bit 0 stays set: code becomes UNHANDLED_ERROR (-1) and error keeps the
        // string that was read.
        return localConstructor.newInstance(code, error, mask, /* DefaultConstructorMarker */ null)
    }

    override fun toJson(writer: JsonWriter, value_: DiaryCreationError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("error")
        stringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DiaryCreationError)"
    }
}
