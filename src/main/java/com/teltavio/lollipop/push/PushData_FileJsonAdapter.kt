/*
 * Reads and writes the JSON object for PushData.File, whose only key is "url", and skips any other
 * key. A bit mask records whether "url" was seen, and that decides between the plain constructor
 * and a cached reflective constructor that receives the mask and fills in defaults.
 */
package com.teltavio.lollipop.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PushData_FileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PushData.File>() {
    /**
     * selectName returns 0 for "url" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

    @Volatile
    private var constructorRef: Constructor<PushData.File>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(PushData.File)"
    }

    override fun fromJson(reader: JsonReader): PushData.File {
        reader.beginObject()
        // Each set bit marks a parameter that still needs its default value, so -1 means all of
        // them.
        var mask = -1
        var url: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    url = stringAdapter.fromJson(reader)
                    // Clearing bit 0 marks url as read even when its JSON value is null: -1 and
                    // 0xfffffffe gives -2.
                    mask = mask and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // "url" was present, so no default values are needed
        if (mask == 0xfffffffe.toInt()) {
            return PushData.File(url)
        }
        val localConstructor: Constructor<PushData.File> = constructorRef ?:
                PushData.File::class.java.getDeclaredConstructor(String::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // Reached only when "url" was absent, so mask is still -1 and the constructor applies
        // url's default; the trailing null fills the marker parameter.
        return localConstructor.newInstance(url, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: PushData.File?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
