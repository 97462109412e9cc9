/*
 * Converts between a single tag JSON object and TagResponse.TagObject. It uses one String adapter
 * for the five string keys, plus adapters for the well-known tag, the media count and the media id
 * list. fromJson tracks the eight keys in a bit mask and calls the primary constructor only when
 * all eight were present. Otherwise it uses a cached reflective defaults constructor that fills
 * the missing keys from TagObject's declared defaults. toJson writes all eight keys in option
 * order.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter of [TagResponse.TagObject] with [Moshi].
 */
class TagResponse_TagObjectJsonAdapter(moshi: Moshi) : JsonAdapter<TagResponse.TagObject>() {

    /**
     * The order of these names fixes the selectName indices 0 to 7 used in fromJson, and also the
     * bit each key clears.
     */
    private val options = JsonReader.Options.of(
        "objectId",
        "story_id",
        "tag_name",
        "wellknown_tag_id",
        "media_count",
        "media_list",
        "updatedAt",
        "createdAt"
    )
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "objectId")
    /**
     * Declared with a nullable type because wellknown_tag_id is the one key where a JSON null is
     * accepted.
     */
    private val wellKnownTagAdapter = moshi.adapter<WellKnownTagResponse.WellKnownTagObject?>(
        WellKnownTagResponse.WellKnownTagObject::class.java, emptySet(), "wellKnownTag")
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "mediaCount")
    private val listAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "mediaObjectIdList"
    )
    @Volatile
    private var constructorRef: Constructor<TagResponse.TagObject>? = null

    override fun toString() = "GeneratedJsonAdapter(TagResponse.TagObject)"

    override fun fromJson(reader: JsonReader): TagResponse.TagObject {
        // Each key read clears one bit, from bit 0 for objectId through bit 7 for createdAt, and
        // the hex constants below are those single-bit complements.
        var mask = -1
        var objectId: String? = null
        var storyId: String? = null
        var tagName: String? = null
        var wellKnownTag: WellKnownTagResponse.WellKnownTagObject? = null
        // mediaCount starts at 0, not null, because the reflective call must unbox it into a
        // primitive int parameter even when the key is absent.
        var mediaCount: Int? = 0
        var mediaObjectIdList: List<String>? = null
        var updatedAt: String? = null
        var createdAt: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    storyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storyObjectId", "story_id", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    tagName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tagName", "tag_name", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    // Unlike the other keys, a JSON null is stored as it is and still clears the
                    // bit, so it overrides the default instead of triggering it, though both give
                    // null.
                    wellKnownTag = wellKnownTagAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    mediaCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaCount", "media_count", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    mediaObjectIdList = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaObjectIdList", "media_list", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)
                    mask = mask and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means the low eight bits are all cleared. For example, JSON with only
        // objectId and tag_name leaves mask at 0xfffffffa. storyObjectId, updatedAt and createdAt
        // then become empty strings, wellKnownTag null, mediaCount 0 and the media list empty, all
        // from TagObject's defaults.
        if (mask == 0xffffff00.toInt()) {
            return TagResponse.TagObject(
                objectId!!,
                storyId!!,
                tagName!!,
                wellKnownTag, // may be null
                mediaCount!!,
                mediaObjectIdList!!,
                updatedAt!!,
                createdAt!!
            )
        } else {
            // The types must mirror TagObject's eight parameters in order, then the Int mask and
            // the marker class that pick out Kotlin's defaults constructor. The lookup runs once
            // and is then cached.
            val constructor = constructorRef ?:
                TagResponse.TagObject::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    WellKnownTagResponse.WellKnownTagObject::class.java,
                    Int::class.javaPrimitiveType,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    constructorRef = it
                }
            // Nulls passed for absent keys are ignored because their mask bits are still set, and
            // the final null fills the marker parameter.
            return constructor.newInstance(
                objectId,
                storyId,
                tagName,
                wellKnownTag,
                mediaCount,
                mediaObjectIdList,
                updatedAt,
                createdAt,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: TagResponse.TagObject?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("story_id")
        stringAdapter.toJson(writer, value.storyObjectId)
        writer.name("tag_name")
        stringAdapter.toJson(writer, value.tagName)
        writer.name("wellknown_tag_id")
        wellKnownTagAdapter.toJson(writer, value.wellKnownTag)
        writer.name("media_count")
        intAdapter.toJson(writer, value.mediaCount)
        writer.name("media_list")
        listAdapter.toJson(writer, value.mediaObjectIdList)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.endObject()
    }
}
