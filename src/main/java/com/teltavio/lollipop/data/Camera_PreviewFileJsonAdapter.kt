/*
 * Maps a JSON object with name and url keys to and from Camera.PreviewFile, using one shared
 * String adapter. fromJson clears one mask bit per key read, builds the object directly when both
 * keys were present, and otherwise uses a cached default-argument constructor. toJson writes both
 * keys.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Camera_PreviewFileJsonAdapter(moshi: Moshi) : JsonAdapter<Camera.PreviewFile>() {

    /**
     * Index 0 is name and 1 is url, matching the when branches and the bits 0x1 and 0x2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "url")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<Camera.PreviewFile>? = null

    override fun fromJson(reader: JsonReader): Camera.PreviewFile? {
        // The null starting values reach the constructor only for an absent key, where the set
        // mask bit makes it use the default instead.
        var name: String? = null
        var url: String? = null
        // Each cleared bit marks a property that was read from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for either key throws, naming the property.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "name", "name", reader
                    )
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "url", "url", reader
                    )
                    mask0 = mask0 and 0x2.inv()
                }
                -1 -> {
                    // Unknown keys and their values, nested or not, are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0x1 and 0x2 cleared; an object holding only name gives -2 and takes
        // the constructor path below.
        if (mask0 == -4) {
            // Every property was read, so the primary constructor can be called directly.
            return Camera.PreviewFile(
                name = name as String,
                url = url as String
            )
        }
        // Missing properties fall back to their defaults through the synthetic constructor.
        val localConstructor: Constructor<Camera.PreviewFile> = this.constructorRef
            ?: Camera.PreviewFile::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(name, url, mask0, null)
    }

    /**
     * A null file throws instead of producing JSON null; otherwise both keys are always written.
     */
    override fun toJson(writer: JsonWriter, file: Camera.PreviewFile?) {
        if (file == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, file.name)
        writer.name("url")
        stringAdapter.toJson(writer, file.url)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Camera.PreviewFile)"
}
