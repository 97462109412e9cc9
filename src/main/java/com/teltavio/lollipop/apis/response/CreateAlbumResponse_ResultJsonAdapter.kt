/*
 * Reads and writes the JSON object for CreateAlbumResponse.Result, which has the single key
 * "albumId". fromJson walks the object and records in a bitmask whether that key was seen. If it
 * was, fromJson calls the normal constructor; if not, it calls the constructor that takes an extra
 * int mask and a marker, found once by reflection. toJson always writes the one key back.
 */
package com.teltavio.lollipop.apis.response

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateAlbumResponse_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<CreateAlbumResponse.Result>() {

    private val options: JsonReader.Options = JsonReader.Options.of("albumId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "albumId")

    /**
     * Filled on the first fromJson call that lacks albumId and reused afterwards. It is volatile
     * so other threads see the stored reference; a race only repeats the lookup.
     */
    @Volatile
    private var cachedConstructor: Constructor<CreateAlbumResponse.Result>? = null

    override fun fromJson(reader: JsonReader): CreateAlbumResponse.Result {
        var albumId: String? = null
        // Every bit starts set, and reading albumId clears bit 0. That turns -1 into -2, which
        // equals 0x1.inv() and selects the direct constructor below.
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
                    // A JSON null for albumId throws instead of being stored, and a repeated key
                    // overwrites the earlier value.
                    albumId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("albumId",
                            "albumId", reader)
                    mask0 = mask0 and 0x1.inv()
                }
            }
        }
        reader.endObject()
        return if (mask0 == 0x1.inv()) {
            CreateAlbumResponse.Result(
                    albumId = albumId!!
            )
        } else {
            val localConstructor: Constructor<CreateAlbumResponse.Result> = cachedConstructor
                    ?: CreateAlbumResponse.Result::class.java.getDeclaredConstructor(String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        cachedConstructor = it
                    }
            localConstructor.newInstance(
                    albumId,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateAlbumResponse.Result?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("albumId")
        stringAdapter.toJson(writer, value.albumId)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("CreateAlbumResponse.Result").append(')')
    }
}
