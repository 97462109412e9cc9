/*
 * Converts CreateTaggingTaskPostBody.BatchObject to and from JSON using the keys story, medias and
 * updateHighlights. fromJson tracks present keys in a three-bit mask and chooses either the
 * primary constructor or a cached defaults constructor. toJson always emits all three keys.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateTaggingTaskPostBody_BatchObjectJsonAdapter(moshi: Moshi) :
        JsonAdapter<CreateTaggingTaskPostBody.BatchObject>() {

    /**
     * The order defines the selectName indices that the when branches use: 0 story, 1 medias, 2
     * updateHighlights.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "story",
            "medias",
            "updateHighlights")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "storyId")

    /**
     * Lists of media ids go through Moshi's adapter for List<String>; a null list is rejected in
     * fromJson.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "mediaIdList")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "isNeedToUpdateHighlights")

    @Volatile
    private var constructorRef: Constructor<CreateTaggingTaskPostBody.BatchObject>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "CreateTaggingTaskPostBody.BatchObject" + ")"
    }

    override fun fromJson(reader: JsonReader): CreateTaggingTaskPostBody.BatchObject {
        var storyId: String? = null
        var mediaIdList: List<String>? = null
        var isNeedToUpdateHighlights: Int? = 0
        // Bits 0 to 2 start set and are cleared as their keys are read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped, both name and value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    storyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storyId", "story",
                            reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    mediaIdList = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "mediaIdList", "medias", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // A JSON null here throws rather than defaulting to 0.
                    isNeedToUpdateHighlights = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isNeedToUpdateHighlights", "updateHighlights", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three keys were read. Example: {"story":"s1"} leaves the mask at
        // 0xfffffffe, so mediaIdList becomes an empty list and updateHighlights becomes 0.
        return if (mask0 == 0xfffffff8.toInt()) {
            CreateTaggingTaskPostBody.BatchObject(storyId as String, mediaIdList as List<String>, isNeedToUpdateHighlights!!)
        } else {
            val localConstructor: Constructor<CreateTaggingTaskPostBody.BatchObject> =
                    this.constructorRef ?: CreateTaggingTaskPostBody.BatchObject::class.java.getDeclaredConstructor(
                    String::class.java, List::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The mask tells the constructor which of the placeholder arguments to replace with
            // defaults; the trailing null fills the marker.
            localConstructor.newInstance(storyId, mediaIdList, isNeedToUpdateHighlights, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateTaggingTaskPostBody.BatchObject?) {
        // Null values are refused here; nullSafe() must wrap the adapter to allow them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("story")
        stringAdapter.toJson(writer, value.storyId)
        writer.name("medias")
        listOfStringAdapter.toJson(writer, value.mediaIdList)
        writer.name("updateHighlights")
        intAdapter.toJson(writer, value.isNeedToUpdateHighlights)
        writer.endObject()
    }
}
