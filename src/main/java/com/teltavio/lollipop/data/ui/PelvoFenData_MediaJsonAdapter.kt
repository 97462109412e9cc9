/*
 * Reads and writes PelvoFenData.Media as JSON, using one string adapter for four of its fields and
 * an int adapter for tagCount. fromJson uses the same mask scheme as the PelvoFenData adapter:
 * each recognised key clears its bit, and any missing key sends construction through the cached
 * defaults constructor.
 */
package com.teltavio.lollipop.data.ui

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Converts PelvoFenData.Media to and from a JSON object with five fixed keys. The option
 * order matches the when branches and the mask bits.
 */
@Suppress("unused", "DEPRECATION", "KotlinRedundantDiagnosticSuppress")
class PelvoFenData_MediaJsonAdapter(moshi: Moshi) : JsonAdapter<PelvoFenData.Media>() {
    /**
     * Positions 0 to 4 match the when branches and mask bits 0 to 4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("objectId", "tag", "tagCount",
        "imageKey", "imageUrl")

    /**
     * Used for objectId, tag, imageKey and imageUrl.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "objectId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "tagCount")

    /**
     * Cached on the first use of the reflective path and reused by later reads.
     */
    @Volatile
    private var constructorRef: Constructor<PelvoFenData.Media>? = null

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("PelvoFenData.Media").append(')')
    }

    override fun fromJson(reader: JsonReader): PelvoFenData.Media {
        var tagCount: Int? = 0
        // Bits 0 to 4 start set and are cleared as keys arrive, so a missing key keeps its bit
        // set.
        var mask = -1
        var objectId: String? = null
        var tag: String? = null
        var imageKey: String? = null
        var imageUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
                        "objectId", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit null for any key throws through Util.unexpectedNull instead of
                    // using a default.
                    tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    tagCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tagCount", "tagCount",
                        reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    imageKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageKey",
                        "imageKey", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
                        "imageUrl", reader)
                    mask = mask and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the low five bits cleared. For example, an object with objectId,
        // tag, imageKey and imageUrl but no tagCount clears bits 0, 1, 3 and 4, giving 0xffffffe4;
        // bit 2 stays set, so the reflective branch runs.
        if (mask == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            // This cast is safe, because the only nullable parameters that are missing from the
            // constructor call are those with default arguments:
            @Suppress("UNCHECKED_CAST")
            return PelvoFenData.Media(
                objectId = objectId as String,
                tag = tag as String,
                tagCount = tagCount as Int,
                imageKey = imageKey as String,
                imageUrl = imageUrl as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PelvoFenData.Media> = this.constructorRef ?:
            PelvoFenData.Media::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
                also {
                // The parameter list in this lookup must match the Media constructor's five
                // parameters plus the int mask and the marker, or getDeclaredConstructor throws
                // NoSuchMethodException.
                this.constructorRef = it
            }
            // The mask goes in as the defaults bitmask, so tagCount, or any parameter whose bit is
            // still set, takes its declared default; null fills the marker slot.
            return localConstructor.newInstance(
                objectId,
                tag,
                tagCount,
                imageKey,
                imageUrl,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PelvoFenData.Media?) {
        // Throws instead of writing JSON null; wrap the adapter with nullSafe() to allow null
        // values.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are always written in options order, so output read back by fromJson
        // builds Media through the direct constructor.
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("tag")
        stringAdapter.toJson(writer, value.tag)
        writer.name("tagCount")
        intAdapter.toJson(writer, value.tagCount)
        writer.name("imageKey")
        stringAdapter.toJson(writer, value.imageKey)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }
}
