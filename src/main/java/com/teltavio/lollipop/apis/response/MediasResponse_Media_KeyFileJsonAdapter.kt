/*
 * Converts a MediasResponse.Media.KeyFile to and from a JSON object with the keys name and url,
 * mapping url onto imageUrl. Both properties default to the empty string, so either key may be
 * missing. fromJson tracks which keys arrived in a two-bit mask and calls the direct constructor
 * only when both did; otherwise it makes a cached reflective call to the synthetic defaults
 * constructor. toJson always writes both keys.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MediasResponse_Media_KeyFileJsonAdapter(moshi: Moshi) :
        JsonAdapter<MediasResponse.Media.KeyFile>() {
    /**
     * Index 0 is name and index 1 is url, matching the branches in fromJson and the bits they
     * clear.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "url")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Cached after the first object with a missing key is parsed; it is volatile so other threads
     * see it once it is set.
     */
    @Volatile
    private var constructorRef: Constructor<MediasResponse.Media.KeyFile>? = null

    override fun toString(): String = "GeneratedJsonAdapter(MediasResponse.Media.KeyFile)"

    override fun fromJson(reader: JsonReader): MediasResponse.Media.KeyFile {
        var name: String? = null
        var imageUrl: String? = null
        // Each cleared bit marks a parameter that was read from the JSON
        var mask = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                            reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    // A JSON null for url throws instead of falling back to the empty default.
                    imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
                            "url", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object with only url clears bit 1 alone, giving 0xfffffffd, so the
        // reflective branch runs and name becomes the empty string.
        return if (mask == 0xfffffffc.toInt()) {
            // All parameters with defaults are non-null, we can call the constructor
            MediasResponse.Media.KeyFile(
                    name as String,
                    imageUrl as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<MediasResponse.Media.KeyFile> = this.constructorRef
                    ?: MediasResponse.Media.KeyFile::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Unread locals can stay null here because the synthetic constructor replaces them
            // with defaults for every set bit; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                    name,
                    imageUrl,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: MediasResponse.Media.KeyFile?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("url")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }
}
