/*
 * Converts JSON objects with name and url strings into ParsePrimaryUser.PictureProfile and back,
 * using one String adapter for both. fromJson clears a mask bit for each key it reads. It calls
 * the plain constructor when both keys are present, and otherwise calls a cached reflective
 * default-arguments constructor so the missing string takes its default. toJson always writes both
 * keys.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParsePrimaryUser_PictureProfileJsonAdapter(moshi: Moshi) : JsonAdapter<ParsePrimaryUser.PictureProfile>() {
    /**
     * Index 0 is name and index 1 is url. These match the branch numbers, mask bits and
     * constructor parameter order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "url")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<ParsePrimaryUser.PictureProfile>? = null

    override fun fromJson(reader: JsonReader): ParsePrimaryUser.PictureProfile {
        // Starting at null works here because String parameters are references. A missing key
        // leaves its bit set, and the constructor substitutes the default for the null.
        var name: String? = null
        var url: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A name holding JSON null throws instead of using the default.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"url": "..."} without name clears only bit 1, giving mask0 = 0xfffffffd. Bit 0
        // stays set, so the reflective call gives name its default.
        return if (mask0 == 0xfffffffc.toInt()) {
            ParsePrimaryUser.PictureProfile(
                    name = name!!,
                    url = url!!
            )
        } else {
            val localConstructor: Constructor<ParsePrimaryUser.PictureProfile> = this.constructorRef ?:
            ParsePrimaryUser.PictureProfile::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The mask selects which arguments are replaced by defaults, and the trailing null
            // fills the marker parameter.
            localConstructor.newInstance(
                    name,
                    url,
                    mask0,
                    null
            )
        }
    }

    /**
     * A null value is refused rather than written as JSON null; both strings are written under the
     * same keys that options reads.
     */
    override fun toJson(writer: JsonWriter, value: ParsePrimaryUser.PictureProfile?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ParsePrimaryUser.PictureProfile)"
    }
}
