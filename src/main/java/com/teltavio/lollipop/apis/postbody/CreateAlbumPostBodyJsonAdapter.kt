/*
 * Reads and writes CreateAlbumPostBody by hand with Moshi, one field at a time. fromJson records
 * in a bitmask which of babyId and utcHourOffset appeared; when both did it calls the primary
 * constructor directly, otherwise it calls Kotlin's defaults-filling constructor by reflection so
 * missing fields keep their declared defaults. toJson always writes both fields.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateAlbumPostBodyJsonAdapter(moshi: Moshi) : JsonAdapter<CreateAlbumPostBody>() {
    /**
     * The index of each name here is the case number selectName returns below, so this order must
     * stay in step with the when branches and mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("babyId", "utcHourOffset")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(), "babyId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.javaPrimitiveType!!, emptySet(), "utcHourOffset")

    /**
     * Looked up on the first partially filled object and reused afterwards; a concurrent first
     * call only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CreateAlbumPostBody>? = null

    override fun fromJson(reader: JsonReader): CreateAlbumPostBody {
        var babyId: String? = null
        var utcHourOffset: Int? = 0
        // A set bit marks a property that keeps its default value.
        var mask = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected with an error instead of falling back to
                    // the default.
                    babyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("babyId", "babyId",
                        reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    utcHourOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("utcHourOffset",
                        "utcHourOffset", reader)
                    mask = mask and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 0 and 1 cleared, meaning both fields were read. For
        // {"babyId":"b"} the mask ends as -2, so the reflective path runs and utcHourOffset takes
        // its default 0.
        return if (mask == 0xfffffffc.toInt()) {
            CreateAlbumPostBody(
                babyId = babyId as String, utcHourOffset =
                utcHourOffset as Int)
        } else {
            val localConstructorRef = constructorRef
            run {
                localConstructorRef ?: CreateAlbumPostBody::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            }.newInstance(
                babyId,
                utcHourOffset,
                mask,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CreateAlbumPostBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("babyId")
        stringAdapter.toJson(writer, value_.babyId)
        writer.name("utcHourOffset")
        intAdapter.toJson(writer, value_.utcHourOffset)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CreateAlbumPostBody)"
    }
}
