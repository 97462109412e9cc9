/*
 * Converts between a story JSON object and StoryResponse. It reads the keys objectId, album_id,
 * user_id, story_date, size and tag_list through String, Long and tag-list adapters that are built
 * once from the given Moshi. fromJson records which keys it has seen in a bit mask and builds the
 * result directly when all six arrived. Otherwise it builds the result through a reflectively
 * found defaults constructor, cached in constructorRef. toJson writes all six keys in that same
 * order and rejects a null value.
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
 * JsonAdapter of [StoryResponse] with [Moshi].
 */
class StoryResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StoryResponse>() {

    /**
     * These key strings feed the reader options, and toJson repeats them as literals, so a renamed
     * key must be changed in both places.
     */
    companion object {
        private val objectIdOption = "objectId"
        private val albumIdOption = "album_id"
        private val userIdOption = "user_id"
        private val storyDateOption = "story_date"
        private val sizeOption = "size"
        private val tagListOption = "tag_list"
    }

    /**
     * Each name's position here is the index that selectName returns, so the when branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of(objectIdOption, albumIdOption, userIdOption, storyDateOption, sizeOption, tagListOption
        )

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "objectId")
    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "storyDateInMillis")
    private val listAdapter = moshi.adapter<List<TagResponse.TagObject>>(
        Types.newParameterizedType(List::class.java, TagResponse.TagObject::class.java),
        emptySet(),
        "tagList"
    )

    /**
     * Volatile so that a constructor stored by one thread is seen by the others; two racing
     * threads may each look it up and store an equivalent one.
     */
    @Volatile
    private var constructorRef: Constructor<StoryResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StoryResponse)"

    override fun fromJson(reader: JsonReader): StoryResponse {
        var objectId: String? = null

        var albumId: String? = null

        var userId: String? = null

        // The two Long values start at 0L, not null, because the reflective call has to unbox them
        // into primitive long parameters even when their keys are absent and the constructor uses
        // defaults instead.
        var storyDateInMillis: Long? = 0L

        var usedSizeInBytes: Long? = 0L

        var tagList: List<TagResponse.TagObject>? = null

        // All 32 bits start set, and each key read clears its own bit: bit 0 for objectId up to
        // bit 5 for tag_list. A repeated key just overwrites the value.
        var mask = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped with their whole value, nested objects included, so
                    // extra fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for any of these keys throws instead of falling back
                    // to a default.
                    objectId = stringAdapter.fromJson(
                        reader) ?: throw Util.unexpectedNull("objectId", "objectId", reader)
                    mask = mask and (1.inv())
                }
                1 -> {
                    albumId = stringAdapter.fromJson(
                        reader) ?: throw Util.unexpectedNull("albumId", "album_id", reader)
                    mask = mask and (2.inv())
                }
                2 -> {
                    userId = stringAdapter.fromJson(
                        reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                    mask = mask and (4.inv())
                }
                3 -> {
                    storyDateInMillis = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "storyDateInMillis", "story_date", reader)
                    mask = mask and (8.inv())
                }
                4 -> {
                    usedSizeInBytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "usedSizeInBytes", "size", reader)
                    mask = mask and (0x10.inv())
                }
                5 -> {
                    tagList = listAdapter.fromJson(
                        reader) ?: throw Util.unexpectedNull("tagList", "tag_list", reader)
                    mask = mask and (0x20.inv())
                }
            }
        }
        reader.endObject()

        // 0xffffffc0 has only the low six bits cleared, which means every key was present. For
        // example, JSON with just objectId, album_id and user_id leaves mask at 0xfffffff8, so
        // bits 3 to 5 stay set and the constructor fills story_date, size and tag_list from their
        // defaults.
        return if (mask == 0xffffffc0.toInt()) {
            StoryResponse(objectId!!, albumId!!, userId!!, storyDateInMillis!!, usedSizeInBytes!!,
                tagList!!)
        } else {
            // The parameter types must match StoryResponse's constructor parameters in order,
            // followed by the Int mask and the marker type that pick out Kotlin's defaults
            // constructor.
            val localConstructor: Constructor<StoryResponse> = this.constructorRef
                ?: StoryResponse::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            localConstructor.newInstance(objectId, albumId, userId, storyDateInMillis,
                usedSizeInBytes, tagList, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: StoryResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value_.objectId)

        writer.name("album_id")
        stringAdapter.toJson(writer, value_.albumId)

        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)

        writer.name("story_date")
        longAdapter.toJson(writer, value_.storyDateInMillis)

        writer.name("size")
        longAdapter.toJson(writer, value_.usedSizeInBytes)

        writer.name("tag_list")
        listAdapter.toJson(writer, value_.tagList)
        writer.endObject()
    }
}
