/*
 * Converts CreateAlbumResponse to and from a JSON object with one result key, handing the nested
 * object to Moshi's adapter for Result. Because result has a default, a missing key is not an
 * error: fromJson then builds through a reflected default-argument constructor that is cached
 * after first use. toJson always writes result.
 */
package com.teltavio.lollipop.apis.response

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateAlbumResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreateAlbumResponse>() {
    
    private val options: JsonReader.Options = JsonReader.Options.of("result")
    
    private val resultAdapter: JsonAdapter<CreateAlbumResponse.Result> = moshi.adapter<CreateAlbumResponse.Result>(CreateAlbumResponse.Result::class.java, emptySet(), "result")
    
    @Volatile
    private var constructorRef: Constructor<CreateAlbumResponse>? = null
    
    override fun toString() = "GeneratedJsonAdapter(CreateAlbumResponse)"
    
    override fun fromJson(reader: JsonReader): CreateAlbumResponse {
        reader.beginObject()
        var result: CreateAlbumResponse.Result? = null
        // Bit 0 tracks whether result was read; it stays set for {} and so requests the default.
        var  mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws rather than using the default Result.
                    result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                    mask0 = mask0 and -2
                }
            }
        }
        reader.endObject()
        // -2 means bit 0 was cleared, so result was present and the primary constructor is enough.
        return if (mask0 == -2) {
            CreateAlbumResponse(
                    result = result as CreateAlbumResponse.Result
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            // Reflect only if the optimal state isn't present.
            if (localConstructor == null) {
                localConstructor = CreateAlbumResponse::class.java.getDeclaredConstructor(
                CreateAlbumResponse.Result::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // For {} the mask stays -1 and result is null, so the constructor puts Result() in its
            // place.
            localConstructor.newInstance(
            result, mask0, null)
        }
    }
    
    override fun toJson(writer: JsonWriter, value: CreateAlbumResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
