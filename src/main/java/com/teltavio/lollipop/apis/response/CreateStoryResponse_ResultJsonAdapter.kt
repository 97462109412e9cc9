/*
 * Reads and writes the result object of a story response, mapping the keys "storyId", "status",
 * "storyDate" and "medias" to storyId, status, storyDateInMillis and mediaList. Each field type
 * has its own adapter, and the media list goes through a list adapter that Moshi builds for
 * CreateStoryResponse.Media. fromJson clears one mask bit per key read. It chooses the direct
 * constructor only when all four keys appeared; otherwise the reflective constructor fills the
 * rest from the class defaults.
 */
package com.teltavio.lollipop.apis.response

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CreateStoryResponse_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<CreateStoryResponse.Result>() {

    private val options: JsonReader.Options = JsonReader.Options.of("storyId", "status",
            "storyDate", "medias")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "storyId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "status")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "storyDateInMillis")

    /**
     * MutableList and List resolve to the same Java class, so this parameterized type matches the
     * List<Media> field.
     */
    private val listOfMediaAdapter: JsonAdapter<List<CreateStoryResponse.Media>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java,
                    CreateStoryResponse.Media::class.java), emptySet(), "mediaList")

    @Volatile
    private var cachedConstructor: Constructor<CreateStoryResponse.Result>? = null

    override fun fromJson(reader: JsonReader): CreateStoryResponse.Result {
        var storyId: String? = null
        // status and storyDateInMillis start at 0 rather than null because the reflective call
        // passes them to primitive int and long parameters, and null cannot be unboxed there. When
        // the key was missing, the still-set bit makes the constructor use the declared defaults,
        // -1 and 0.
        var status: Int? = 0
        var storyDateInMillis: Long? = 0L
        var mediaList: List<CreateStoryResponse.Media>? = null
        var mask0 = -1
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    storyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storyId",
                            "storyId", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    // A JSON null here throws rather than giving the default -1.
                    status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    storyDateInMillis = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("storyDateInMillis", "storyDate", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    mediaList = listOfMediaAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("mediaList", "medias", reader)
                    mask0 = mask0 and 0x8.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means bits 0x1 to 0x8 are all cleared. For example, JSON with only "storyId"
        // and "medias" leaves 0xfffffff6, so the else branch runs and status becomes -1 and
        // storyDateInMillis 0.
        return if (mask0 == 0xfffffff0.toInt()) {
            CreateStoryResponse.Result(
                    storyId = storyId!!,
                    status = status!!,
                    storyDateInMillis = storyDateInMillis!!,
                    mediaList = mediaList!!
            )
        } else {
            // The signature lists the four fields, then the int mask and the marker class,
            // matching the arguments passed to newInstance below. The constructor found is kept
            // for later calls.
            val localConstructor: Constructor<CreateStoryResponse.Result> = cachedConstructor
                    ?: CreateStoryResponse.Result::class.java.getDeclaredConstructor(String::class.java,
                            Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, List::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        cachedConstructor = it
                    }
            localConstructor.newInstance(
                    storyId,
                    status,
                    storyDateInMillis,
                    mediaList,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateStoryResponse.Result?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("storyId")
        stringAdapter.toJson(writer, value.storyId)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.name("storyDate")
        longAdapter.toJson(writer, value.storyDateInMillis)
        // The media list is always written, even when it is empty, as [].
        writer.name("medias")
        listOfMediaAdapter.toJson(writer, value.mediaList)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("CreateStoryResponse.Result").append(')')
    }
}
