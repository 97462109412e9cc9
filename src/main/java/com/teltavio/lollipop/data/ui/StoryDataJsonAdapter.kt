/*
 * Converts StoryData to and from a JSON object with six fixed keys, using Moshi adapters for
 * String, Long and List<Tag> fetched once at construction. fromJson accepts the keys in any order
 * and records which ones it saw in a bit mask. When all six are present it calls the plain
 * constructor; otherwise it calls a reflective defaults constructor, cached in constructorRef.
 * toJson always writes all six keys in declaration order.
 */
package com.teltavio.lollipop.data.ui

import com.teltavio.lollipop.data.ui.StoryData.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StoryDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StoryData>() {
    /**
     * Each name's position is the index selectName returns, from 0 for objectId to 5 for tagList,
     * and it must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("objectId",
        "albumId", "userId", "storyDateInMillis", "usedSizeInBytes", "tagList")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "objectId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "storyDateInMillis")

    /**
     * Built from a parameterized List<Tag> type so that Moshi resolves the element adapter for
     * Tag.
     */
    private val listOfTagAdapter: JsonAdapter<List<Tag>> =
            moshi.adapter(
                    Types.newParameterizedType(List::class.java, Tag::class.java),
            emptySet(),
            "tagList")

    /**
     * Looked up on the first read that lacks a key and reused afterwards. Concurrent first calls
     * may each do the lookup; the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<StoryData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StoryData)"

    override fun fromJson(reader: JsonReader): StoryData {
        // These start at 0 rather than null so the primitive long slots of the reflective call
        // never receive null. If a key is absent, its bit stays set and the constructor's own
        // default replaces this 0.
        var storyDateInMillis: Long? = 0L
        var usedSizeInBytes: Long? = 0L

        var objectId: String? = null
        var albumId: String? = null
        var userId: String? = null
        var tagList: List<Tag>? = null
        // Bits 0 to 5 each stand for one parameter and start set. Reading a key clears its bit, so
        // a bit still set afterwards means that key was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName() // Unknown name, skip it.
                    reader.skipValue()
                }
                // An explicit JSON null throws instead of falling back to a default. A repeated
                // key overwrites the earlier value and clears the same bit again.
                0 -> {
                    // objectId
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // albumId
                    albumId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("albumId", "albumId",
                        reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // userId
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // storyDateInMillis
                    storyDateInMillis = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storyDateInMillis", "storyDateInMillis", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // usedSizeInBytes
                    usedSizeInBytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usedSizeInBytes", "usedSizeInBytes", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    // tagList
                    tagList = listOfTagAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tagList", "tagList", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -1 with bits 0 to 5 cleared, so it is reached only when all six keys were
        // read. Example: JSON holding just objectId and tagList leaves 0xffffffde, bits 1 to 4
        // stay set, and the reflective branch runs.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return StoryData(
                objectId!!,
                albumId!!,
                userId!!,
                storyDateInMillis!!,
                usedSizeInBytes!!,
                tagList!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<StoryData> = this.constructorRef ?:
                    StoryData::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            List::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // The mask goes in as the int argument, and the constructor substitutes defaults
            // wherever its bit is still set. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                objectId,
                albumId,
                userId,
                storyDateInMillis,
                usedSizeInBytes,
                tagList,
                mask0,
                  /* DefaultConstructorMarker */null)
        }
    }

    /**
     * A null value is rejected with NullPointerException, so callers that need JSON null must wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: StoryData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value_.objectId)
        writer.name("albumId")
        stringAdapter.toJson(writer, value_.albumId)
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("storyDateInMillis")
        longAdapter.toJson(writer, value_.storyDateInMillis)
        writer.name("usedSizeInBytes")
        longAdapter.toJson(writer, value_.usedSizeInBytes)
        writer.name("tagList")
        listOfTagAdapter.toJson(writer, value_.tagList)
        writer.endObject()
    }
}
