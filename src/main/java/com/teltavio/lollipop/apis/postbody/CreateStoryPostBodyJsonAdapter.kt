/*
 * Reads and writes CreateStoryPostBody field by field with Moshi, using one reusable adapter per
 * value type and a five-bit mask of which JSON names appeared. When all five were read, fromJson
 * calls the primary constructor; otherwise it reflects Kotlin's defaults-filling constructor so
 * each absent property keeps its declared default. toJson writes all five names in a fixed order,
 * using the same wire names as the options table.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateStoryPostBodyJsonAdapter(moshi: Moshi) : JsonAdapter<CreateStoryPostBody>() {
    /**
     * Positions 0 to 4 are the case numbers selectName returns and match mask bits 0x1 to 0x10
     * below, so reordering names would misroute values and bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("albumId", "babyId", "storyDate",
        "size", "medias")

    /**
     * Shared by albumId and babyId, as longAdapter is shared by the date and size fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(), "albumId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType!!, emptySet(), "storyDateInMillis")

    /**
     * Decoding each element is left to whatever adapter Moshi resolves for Media.
     */
    private val mediaListAdapter: JsonAdapter<List<CreateStoryPostBody.Media>> = moshi.adapter<List<CreateStoryPostBody.Media>>(
        Types.newParameterizedType(List::class.java, CreateStoryPostBody.Media::class.java),
        emptySet(), "mediaList")

    @Volatile
    private var constructorRef: Constructor<CreateStoryPostBody>? = null

    override fun fromJson(reader: JsonReader): CreateStoryPostBody {
        var albumId: String? = null
        var babyId: String? = null
        // Primitives start at 0 and strings at null; for a field that never appears this value is
        // ignored, because its mask bit stays set and the default wins.
        var storyDateInMillis: Long? = 0L
        var totalMediaSizeInBytes: Long? = 0L
        var mediaList: List<CreateStoryPostBody.Media>? = null
        // A set bit marks a property that keeps its default value.
        var mask = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names not in options are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    albumId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("albumId",
                        "albumId", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    babyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("babyId",
                        "babyId", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    storyDateInMillis = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "storyDateInMillis", "storyDate", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    totalMediaSizeInBytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "totalMediaSizeInBytes", "size", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    mediaList = mediaListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "mediaList", "medias", reader)
                    mask = mask and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with bits 0 to 4 cleared, i.e. every field was present. For
        // {"albumId":"a","medias":[]} the mask is -1 & ~0x1 & ~0x10 = 0xffffffee, so babyId,
        // storyDate and size come from the class defaults.
        return if (mask == 0xffffffe0.toInt()) {
            CreateStoryPostBody(
                albumId = albumId as String,
                babyId = babyId as String,
                storyDateInMillis = storyDateInMillis as Long,
                totalMediaSizeInBytes = totalMediaSizeInBytes as Long,
                mediaList = mediaList as List<CreateStoryPostBody.Media>)
        } else {
            val localConstructorRef = constructorRef
            run {
                // The parameter list mirrors the primary constructor, then the int mask, then a
                // marker passed as null.
                localConstructorRef ?: CreateStoryPostBody::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            }.newInstance(
                albumId,
                babyId,
                storyDateInMillis,
                totalMediaSizeInBytes,
                mediaList,
                mask,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CreateStoryPostBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("albumId")
        stringAdapter.toJson(writer, value_.albumId)
        writer.name("babyId")
        stringAdapter.toJson(writer, value_.babyId)
        writer.name("storyDate")
        longAdapter.toJson(writer, value_.storyDateInMillis)
        writer.name("size")
        longAdapter.toJson(writer, value_.totalMediaSizeInBytes)
        writer.name("medias")
        mediaListAdapter.toJson(writer, value_.mediaList)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CreateStoryPostBody)"
    }
}
