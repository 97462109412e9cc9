/*
 * Converts JSON objects with read and write flags into ParsePrimaryUser.AccessControl and back,
 * passing both values through one Boolean adapter. fromJson records in a mask which of the two
 * keys appeared. When both appeared, it calls the constructor directly; otherwise it calls a
 * cached reflective default-arguments constructor so the absent flag takes its declared default.
 * toJson writes both keys every time.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParsePrimaryUser_AccessControlJsonAdapter(moshi: Moshi) : JsonAdapter<ParsePrimaryUser.AccessControl>() {
    /**
     * Index 0 is read and index 1 is write. These indices are also the branch numbers, the mask
     * bits and the constructor parameter order below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("read", "write")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "read")

    @Volatile
    private var constructorRef: Constructor<ParsePrimaryUser.AccessControl>? = null

    override fun fromJson(reader: JsonReader): ParsePrimaryUser.AccessControl {
        // false is only a placeholder, needed because the reflective constructor takes primitive
        // booleans. If the key is missing, the default replaces it.
        var read: Boolean? = false
        var write: Boolean? = false
        // Bit 0 tracks read and bit 1 tracks write; clearing both gives 0xfffffffc.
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
                    // A read key holding JSON null throws instead of falling back to the default.
                    read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    write = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("write", "write", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"read": true} clears only bit 0, so mask0 = 0xfffffffe and this check fails.
        // The reflective path then receives the false placeholder for write with bit 1 set, so
        // write takes its declared default.
        return if (mask0 == 0xfffffffc.toInt()) {
            ParsePrimaryUser.AccessControl(
                    read = read!!,
                    write = write!!
            )
        } else {
            val localConstructor: Constructor<ParsePrimaryUser.AccessControl> = this.constructorRef ?:
            ParsePrimaryUser.AccessControl::class.java.getDeclaredConstructor(
                    Boolean::class.java,
                    Boolean::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The mask tells the constructor which arguments to replace with defaults, and the
            // trailing null fills the marker parameter.
            localConstructor.newInstance(
                    read,
                    write,
                    mask0,
                    null
            )
        }
    }

    /**
     * A null value is refused rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: ParsePrimaryUser.AccessControl?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("read")
        booleanAdapter.toJson(writer, value.read)
        writer.name("write")
        booleanAdapter.toJson(writer, value.write)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ParsePrimaryUser.AccessControl)"
    }
}
