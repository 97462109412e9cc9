/*
 * Reads and writes PelvoFenData as JSON through Moshi. Each field value is handed to an adapter
 * that is fetched from the Moshi instance once, at construction. fromJson matches each key by its
 * index in options, decodes the value and clears that key's bit in a mask. After the object ends,
 * the mask decides between calling the primary constructor directly and using the Kotlin defaults
 * constructor, which is looked up reflectively and cached in constructorRef. toJson writes the
 * fields in the same order as options.
 */
package com.teltavio.lollipop.data.ui

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Converts PelvoFenData to and from a JSON object with seven fixed keys. Unknown keys are
 * skipped on read, and every key is always written.
 */
@Suppress("unused", "DEPRECATION", "KotlinRedundantDiagnosticSuppress")
class PelvoFenDataJsonAdapter(moshi: Moshi) : JsonAdapter<PelvoFenData>() {
    /**
     * The index order here is what fromJson relies on: index n picks the nth when branch and
     * clears bit n, so reordering these names without moving the branches would store values in
     * the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("objectId", "albumId", "storyId", "storyDateInMillis", "isBeforeBirthday",
            "mediaList", "isTemporaryData")

    /**
     * Shared by objectId, albumId and storyId; the name argument only labels errors raised if
     * Moshi cannot build the adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "objectId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "storyDateInMillis")

    /**
     * Reused for both isBeforeBirthday and isTemporaryData.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isBeforeBirthday")

    /**
     * Built from a parameterized List<Media> type so Moshi resolves an element adapter for Media
     * rather than treating the value as a raw List.
     */
    private val listOfMediaAdapter: JsonAdapter<List<PelvoFenData.Media>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PelvoFenData.Media::class.java), emptySet(),
            "mediaList")

    /**
     * Filled on the first read that lacks a key; Volatile lets other threads see the cached
     * reference, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PelvoFenData>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("PelvoFenData").append(')')
    }

    override fun fromJson(reader: JsonReader): PelvoFenData {
        var storyDateInMillis: Long? = 0L
        var isBeforeBirthday: Boolean? = false
        var isTemporaryData: Boolean? = false
        // All 32 bits start set, and each key read clears its own bit (0 to 6), so the low seven
        // bits that stay set mark the keys that were missing.
        var mask = -1
        var objectId: String? = null
        var albumId: String? = null
        var storyId: String? = null
        var mediaList: List<PelvoFenData.Media>? = null
        reader.beginObject()
        // A repeated key overwrites the earlier value, and clearing a bit that is already cleared
        // changes nothing.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null makes Util.unexpectedNull throw rather than fall back
                    // to a default.
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
                        "objectId", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    albumId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("albumId",
                        "albumId", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    storyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storyId", "storyId",
                        reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    storyDateInMillis = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "storyDateInMillis", "storyDateInMillis", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    isBeforeBirthday = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isBeforeBirthday", "isBeforeBirthday", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    mediaList = listOfMediaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaList",
                        "mediaList", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    isTemporaryData = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isTemporaryData", "isTemporaryData", reader)
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is -1 with bits 0 to 6 cleared, meaning all seven keys appeared. For example,
        // a payload without isTemporaryData leaves bit 6 set, giving 0xffffffc0, and takes the
        // reflective branch.
        if (mask == 0xffffff80.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            // This cast is safe, because the only nullable parameters that are missing from the
            // constructor call are those with default arguments:
            @Suppress("UNCHECKED_CAST")
            return PelvoFenData(
                objectId = objectId as String,
                albumId = albumId as String,
                storyId = storyId as String,
                storyDateInMillis = storyDateInMillis as Long,
                isBeforeBirthday = isBeforeBirthday as Boolean,
                mediaList = mediaList as List<PelvoFenData.Media>,
                isTemporaryData = isTemporaryData as Boolean
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PelvoFenData> = this.constructorRef ?:
            PelvoFenData::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Long::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, List::class.java, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                this.constructorRef = it
            }
            // The mask is passed as the defaults bitmask: each set bit makes the constructor use
            // that parameter's declared default instead of the value passed, and the trailing null
            // fills the marker parameter.
            return localConstructor.newInstance(
                objectId,
                albumId,
                storyId,
                storyDateInMillis,
                isBeforeBirthday,
                mediaList,
                isTemporaryData,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PelvoFenData?) {
        // The parameter type admits null, but a null value throws; callers that need JSON null
        // must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven keys are always written, so output read back by fromJson takes the direct
        // constructor path.
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("albumId")
        stringAdapter.toJson(writer, value.albumId)
        writer.name("storyId")
        stringAdapter.toJson(writer, value.storyId)
        writer.name("storyDateInMillis")
        longAdapter.toJson(writer, value.storyDateInMillis)
        writer.name("isBeforeBirthday")
        booleanAdapter.toJson(writer, value.isBeforeBirthday)
        writer.name("mediaList")
        listOfMediaAdapter.toJson(writer, value.mediaList)
        writer.name("isTemporaryData")
        booleanAdapter.toJson(writer, value.isTemporaryData)
        writer.endObject()
    }
}
