/*
 * Converts a StoryMonth to and from a JSON object with the keys diffMonth, start and end. fromJson
 * skips unknown keys and clears one mask bit per key read. It builds through the primary
 * constructor when all three keys arrive, and otherwise through a reflected default-argument
 * constructor that is cached after first use. toJson always writes all three keys.
 */
package com.teltavio.lollipop.apis.response

import com.teltavio.lollipop.apis.response.AlbumsResponse.Album.StoryMonth
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AlbumsResponse_Album_StoryMonthJsonAdapter(moshi: Moshi) : JsonAdapter<StoryMonth>() {
    
    /**
     * Indexes 0, 1 and 2 of these names select the branch below and the bit to clear: -2, -3 and
     * -5 clear bits 0, 1 and 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("diffMonth", "start", "end")
    
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "diffMonth")
    
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "startTimeInMillis")
    
    @Volatile
    private var constructorRef: Constructor<StoryMonth>? = null
    
    override fun toString() = "GeneratedJsonAdapter(AlbumsResponse.Album.StoryMonth)"
    
    override fun fromJson(reader: JsonReader): StoryMonth {
        reader.beginObject()
        // The locals start at 0 rather than null, so the !! below and the values passed for absent
        // keys are never null.
        var diffMonth: Int? = 0
        var startTimeInMillis: Long? = 0L
        var endTimeInMillis: Long? = 0L
        var  mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any of these keys throws instead of falling back to the
                    // default.
                    diffMonth = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("diffMonth",
                            "diffMonth", reader)
                    mask0 = mask0 and -2
                }
                1 -> {
                    startTimeInMillis = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTimeInMillis",
                            "start", reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    endTimeInMillis = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTimeInMillis",
                            "end", reader)
                    mask0 = mask0 and -5
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0 to 2 cleared, meaning all three keys were read.
        return if (mask0 == -8) {
            StoryMonth(
                    diffMonth = diffMonth!!,
                    startTimeInMillis = startTimeInMillis!!,
                    endTimeInMillis = endTimeInMillis!!
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            // Reflect only if the optimal state isn't present.
            if (localConstructor == null) {
                // The parameter list is the three primitives, then the int mask and the marker,
                // matching Kotlin's default-argument constructor.
                localConstructor = StoryMonth::class.java.getDeclaredConstructor(
                java.lang.Integer.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // The bits left set tell the constructor which zeros to replace with defaults. For
            // example, JSON with only start gives mask -3 (bits 0 and 2 set), so diffMonth and
            // endTimeInMillis take their defaults.
            localConstructor.newInstance(
            diffMonth, startTimeInMillis, endTimeInMillis, mask0, null)
        }
    }
    
    override fun toJson(writer: JsonWriter, value: StoryMonth?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("diffMonth")
        intAdapter.toJson(writer, value.diffMonth)
        writer.name("start")
        longAdapter.toJson(writer, value.startTimeInMillis)
        writer.name("end")
        longAdapter.toJson(writer, value.endTimeInMillis)
        writer.endObject()
    }
}
