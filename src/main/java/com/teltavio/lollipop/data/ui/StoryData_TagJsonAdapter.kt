/*
 * Reads and writes StoryData.Tag as a JSON object with six keys: four strings, a list of media
 * object IDs and a TagType. Each value is handled by a Moshi adapter fetched once when this
 * adapter is created. fromJson tracks the keys that arrive in a bit mask. It calls the direct
 * constructor only when all six are present; otherwise it uses a reflective constructor that fills
 * absent fields from defaults and is cached after its first lookup. toJson emits every key in a
 * fixed order.
 */
package com.teltavio.lollipop.data.ui

import com.teltavio.lollipop.data.ui.StoryData.Tag
import com.teltavio.lollipop.data.ui.StoryData.TagType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StoryData_TagJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Tag>() {
    /**
     * An entry's position in this list is the index selectName returns, so reordering the names
     * requires reordering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("objectId",
        "storyObjectId", "tagName", "wellKnownTagName", "mediaObjectIdList", "tagType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "objectId")

    /**
     * Built from a parameterized List<String> type so Moshi supplies an adapter for the element
     * type.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(
                Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "mediaObjectIdList")

    /**
     * Reading and writing of tagType is handed entirely to the adapter this Moshi instance
     * provides for TagType.
     */
    private val tagTypeAdapter: JsonAdapter<TagType> = moshi.adapter(TagType::class.java,
        emptySet(), "tagType")

    /**
     * Filled on the first read that lacks a key, then reused. Racing first calls may each perform
     * the lookup, and whichever write lands last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<Tag>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StoryData.Tag)"

    override fun fromJson(reader: JsonReader): Tag {
        // All six start as null. No constructor parameter is primitive, so nulls for absent keys
        // can go into the reflective call, where the mask tells the constructor to ignore them.
        var objectId: String? = null
        var storyObjectId: String? = null
        var tagName: String? = null
        var wellKnownTagName: String? = null
        var mediaObjectIdList: List<String>? = null
        var tagType: TagType? = null
        // Starts with every bit set. Each recognised key clears its own bit, from bit 0 for
        // objectId to bit 5 for tagType.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Names outside options give -1 and are skipped together with their values, so extra
            // keys in the input do not cause a failure.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName() // Unknown name, skip it.
                    reader.skipValue()
                }
                0 -> {
                    // objectId
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // storyObjectId
                    storyObjectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storyObjectId", "storyObjectId",
                        reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // tagName
                    tagName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tagName", "tagName", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // wellKnownTagName
                    wellKnownTagName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wellKnownTagName", "wellKnownTagName",
                        reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // mediaObjectIdList
                    mediaObjectIdList = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaObjectIdList",
                        "mediaObjectIdList", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                // A null tagType throws, as a null for any other key does, instead of leaving the
                // field to its default.
                5 -> {
                    // tagType
                    tagType = tagTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tagType", "tagType", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // Equality holds only once bits 0 to 5 are all cleared. Example: JSON missing only tagType
        // leaves -1 with bits 0 to 4 cleared, which is 0xffffffe0. Bit 5 stays set, so the
        // reflective branch runs and tagType takes its default.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Tag(
                objectId!!,
                storyObjectId!!,
                tagName!!,
                wellKnownTagName!!,
                mediaObjectIdList!!,
                tagType!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<Tag> = this.constructorRef ?:
                    Tag::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            List::class.java,
                            TagType::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                  .also { this.constructorRef = it }
            // Passing mask0 as the int argument makes the constructor use defaults for every
            // parameter whose bit remains set. The final null fills the marker slot.
            return localConstructor.newInstance(
                objectId,
                storyObjectId,
                tagName,
                wellKnownTagName,
                mediaObjectIdList,
                tagType,
                mask0,
                  /* DefaultConstructorMarker */null)
        }
    }

    /**
     * Throws on a null Tag. Writing JSON null requires wrapping this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Tag?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value_.objectId)
        writer.name("storyObjectId")
        stringAdapter.toJson(writer, value_.storyObjectId)
        writer.name("tagName")
        stringAdapter.toJson(writer, value_.tagName)
        writer.name("wellKnownTagName")
        stringAdapter.toJson(writer, value_.wellKnownTagName)
        writer.name("mediaObjectIdList")
        listOfStringAdapter.toJson(writer, value_.mediaObjectIdList)
        writer.name("tagType")
        tagTypeAdapter.toJson(writer, value_.tagType)
        writer.endObject()
    }
}
